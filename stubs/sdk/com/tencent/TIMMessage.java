// Stand-in for the Tencent instant-messaging SDK (TIM): a message of text elements.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
	final List<TIMTextElem> elems = new ArrayList<TIMTextElem>();
	TIMConversation conversation;
	String sender, senderNick;

	/** 0 when added; 1 for an empty element. */
	public int addElement(TIMTextElem elem) {
		if (elem == null || elem.getText() == null)
			return 1;
		elems.add(elem);
		return 0;
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	/** The text of all elements. */
	public String getText() {
		StringBuilder b = new StringBuilder();
		for (TIMTextElem e : elems)
			b.append(e.getText());
		return b.toString();
	}

	public String getSender() {
		return sender;
	}

	public String getSenderNick() {
		return senderNick;
	}

	public boolean isSelf() {
		return sender != null && sender.equals(TIMManager.getInstance().loginUser());
	}
}
