// Stand-in for the Tencent instant-messaging SDK (TIM): a group conversation kept in process.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
	private final TIMConversationType type;
	private final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public String getIdentifer() {
		return peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	/** Up to count messages before last (or the newest ones), oldest first. */
	public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
		TIMManager m = TIMManager.getInstance();
		TIMGroupManager.Group g = TIMGroupManager.getInstance().groups.get(peer);
		if (g == null) {
			m.post(cb, 10010, "group not found", null);
			return;
		}
		int end = last == null ? g.history.size() : Math.max(0, g.history.indexOf(last));
		m.post(cb, 0, null, new ArrayList<TIMMessage>(g.history.subList(Math.max(0, end - count), end)));
	}

	/** Adds the message to the group's history and hands it to the message listeners. */
	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		TIMManager m = TIMManager.getInstance();
		TIMGroupManager.Group g = TIMGroupManager.getInstance().groups.get(peer);
		if (m.loginUser() == null) {
			m.post(cb, 6014, "not logged in", null);
		} else if (g == null || !g.members.contains(m.loginUser())) {
			m.post(cb, 10007, "not a member of the group", null);
		} else {
			msg.conversation = this;
			msg.sender = m.loginUser();
			msg.senderNick = TIMFriendshipManager.getInstance().nick;
			g.history.add(msg);
			m.post(cb, 0, null, msg);
			m.deliver(msg);
		}
	}
}
