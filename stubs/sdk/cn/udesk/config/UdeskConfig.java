// Stand-in for the Udesk customer-service SDK: the chat settings.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {

	public static class Builder {
		/**
		 * info is dropped here; the SDK keeps it as user info.
		 */
		public Builder setdefaultUserInfo(Map<String, String> info) {
			return this;
		}

		public UdeskConfig build() {
			return new UdeskConfig();
		}
	}
}
