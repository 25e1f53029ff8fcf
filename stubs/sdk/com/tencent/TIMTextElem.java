// Stand-in for the Tencent instant-messaging SDK (TIM): a text element of a message.
package com.tencent;

public class TIMTextElem {
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
