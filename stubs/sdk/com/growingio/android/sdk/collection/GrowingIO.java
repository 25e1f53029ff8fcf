// Stand-in for the GrowingIO analytics SDK: keeps the user id, sends nothing.
package com.growingio.android.sdk.collection;

public class GrowingIO {
	private static final GrowingIO instance = new GrowingIO();
	private String userId;

	public static GrowingIO getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
