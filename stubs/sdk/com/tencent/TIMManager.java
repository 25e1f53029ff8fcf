// Stand-in for the Tencent instant-messaging SDK (TIM): login and message delivery, in process.
// Callbacks and new messages arrive on the main thread, as with the SDK.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMManager {
	private static final TIMManager instance = new TIMManager();
	private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
	private String user;

	public static TIMManager getInstance() {
		return instance;
	}

	public void enableGroupInfoStorage(boolean enable) {
	}

	/** Logs the user in; the signature and identifier must be given. */
	public void login(int sdkAppId, TIMUser u, String userSig, TIMCallBack cb) {
		// sdkAppId goes unused and any non-empty userSig passes; the SDK's server verifies the
		// signature.
		if (u == null || u.identifier == null || u.identifier.isEmpty())
			post(cb, 6011, "identifier is empty");
		else if (userSig == null || userSig.isEmpty())
			post(cb, 70001, "userSig is empty");
		else {
			user = u.identifier;
			post(cb, 0, null);
		}
	}

	String loginUser() {
		return user;
	}

	public void addMessageListener(TIMMessageListener l) {
		listeners.add(l);
	}

	public void removeMessageListener(TIMMessageListener l) {
		listeners.remove(l);
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(type, peer);
	}

	void deliver(final TIMMessage msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Every listener is called whatever it returns; in the SDK, true from one stops
				// the rest.
				for (TIMMessageListener l : new ArrayList<TIMMessageListener>(listeners))
					l.onNewMessages(Collections.singletonList(msg));
			}
		});
	}

	void post(final TIMCallBack cb, final int code, final String desc) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (code == 0)
					cb.onSuccess();
				else
					cb.onError(code, desc);
			}
		});
	}

	<T> void post(final TIMValueCallBack<T> cb, final int code, final String desc, final T value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (code == 0)
					cb.onSuccess(value);
				else
					cb.onError(code, desc);
			}
		});
	}
}
