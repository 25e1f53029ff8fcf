// Stand-in for the Tencent instant-messaging SDK (TIM): the account that logs in.
package com.tencent;

public class TIMUser {
	String identifier;

	/**
	 * Ignored here, as is appIdAt3rd; the SDK sends both at login.
	 */
	public void setAccountType(String accountType) {
	}

	public void setAppIdAt3rd(String appIdAt3rd) {
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
