// Stand-in for the Tencent instant-messaging SDK (TIM): the logged-in user's profile.
package com.tencent;

public class TIMFriendshipManager {
	private static final TIMFriendshipManager instance = new TIMFriendshipManager();
	String nick;

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	public void setNickName(String nick, TIMCallBack cb) {
		this.nick = nick;
		TIMManager.getInstance().post(cb, 0, null);
	}

	public void setFaceUrl(String faceUrl, TIMCallBack cb) {
		// faceUrl is dropped here; the SDK saves it to the profile.
		TIMManager.getInstance().post(cb, 0, null);
	}
}
