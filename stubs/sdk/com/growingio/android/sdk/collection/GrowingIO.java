// Stand-in for the GrowingIO analytics SDK: sends nothing.
package com.growingio.android.sdk.collection;

public class GrowingIO {
	private static final GrowingIO instance = new GrowingIO();

	public static GrowingIO getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
	}
}
