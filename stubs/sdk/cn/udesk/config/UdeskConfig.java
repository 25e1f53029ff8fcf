// Stand-in for the Udesk customer-service SDK: the chat settings.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
	final Map<String, String> defaultUserInfo;

	UdeskConfig(Map<String, String> info) {
		defaultUserInfo = info;
	}

	public static class Builder {
		private Map<String, String> info;

		public Builder setdefaultUserInfo(Map<String, String> info) {
			this.info = info;
			return this;
		}

		public UdeskConfig build() {
			return new UdeskConfig(info);
		}
	}
}
