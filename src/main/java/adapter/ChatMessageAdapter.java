/*
 * Backs a chat list in which each TIMMessage becomes a two-line row: the sender's nickname, or the
 * sender id when the nickname is null, above the message text. Both lines are aligned to the end
 * for the user's own messages and to the start for others. Messages sit in one list: older history
 * is inserted at the front and newer messages are appended at the back.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;

/** 聊天消息：发送者与文字，自己发的靠右；同一条消息只列一次 */
public class ChatMessageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Owned by the adapter; its order is the on-screen order, top to bottom.
	 */
	private final List<TIMMessage> messages = new ArrayList<TIMMessage>();

	public ChatMessageAdapter(Context context) {
		this.context = context;
	}

	/** 消息以文字显示，不随表情字体的设置改变 */
	public void setUseSystemDefault(boolean useSystemDefault) {
	}

	/** toTop：加在最前（更早的消息） */
	public void addMessage(TIMMessage msg, boolean toTop) {
		// Duplicates are judged by equals and dropped, so the same message is listed only once.
		// This method does not notify, so after adding a batch the caller must call
		// notifyDataSetChanged.
		if (!messages.contains(msg)) {
			messages.add(toTop ? 0 : messages.size(), msg);
		}
	}

	/**
	 * Appends at the bottom and refreshes the list at once, unlike a bare addMessage.
	 */
	public void addSentMessage(TIMMessage msg) {
		addMessage(msg, false);
		notifyDataSetChanged();
	}

	public int getCount() {
		return messages.size();
	}

	public TIMMessage getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Rows handed back by the list are reused; only a missing row is inflated from the
		// framework's two-line layout, which supplies text1 and text2.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		TIMMessage m = messages.get(position);
		TextView name = (TextView) view.findViewById(android.R.id.text1), text = (TextView) view.findViewById(android.R.id.text2);
		name.setText(m.getSenderNick() == null ? m.getSender() : m.getSenderNick());
		text.setText(m.getText());
		// Self messages hug the end edge (right in left-to-right layouts) and all others hug the
		// start edge.
		int gravity = m.isSelf() ? Gravity.END : Gravity.START;
		name.setGravity(gravity);
		text.setGravity(gravity);
		return view;
	}
}
