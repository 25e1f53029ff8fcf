/*
 * Builder-style controller: with creates it, chained setters configure it, and it toggles the
 * footer panel against the soft keyboard. setFooterView and setEditText must be called before the
 * emoji button is tapped, because the click handler uses both directly. Opening through the
 * button, closing through the button, and closing through hide all report to the same listener, so
 * the listener sees every change.
 */
package cn.selvenor.emojiUtil;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/** 表情面板的开关：表情按钮在表情面板（footer）与键盘之间切换，返回键先关闭面板 */
public class EmojiconPopup {

	public interface OnEmojiconClickListener {
		/** showing：表情面板是否正在显示（按钮此时应显示键盘图标） */
		void onClick(View rootView, boolean showing);
	}

	private final Activity activity;
	private View footer, root;
	private EmojiconEditText editText;
	private OnEmojiconClickListener listener;

	private EmojiconPopup(Activity activity) {
		this.activity = activity;
	}

	public static EmojiconPopup with(Activity activity) {
		return new EmojiconPopup(activity);
	}

	public EmojiconPopup setFooterView(View footer) {
		this.footer = footer;
		return this;
	}

	public EmojiconPopup setRootView(View root) {
		this.root = root;
		return this;
	}

	public EmojiconPopup setEditText(EmojiconEditText editText) {
		this.editText = editText;
		return this;
	}

	public EmojiconPopup setEmojiButton(ImageView button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next state is the opposite of the footer's current visibility. Hiding uses
				// GONE, so the panel gives up its space.
				boolean show = footer.getVisibility() != View.VISIBLE;
				footer.setVisibility(show ? View.VISIBLE : View.GONE);
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Opening the panel hides the keyboard so the two never show together. Closing the
				// panel refocuses the edit box and asks for the keyboard again.
				if (show) {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				} else {
					editText.requestFocus();
					imm.showSoftInput(editText, 0);
				}
				if (listener != null) {
					listener.onClick(root, show);
				}
			}
		});
		return this;
	}

	public void setOnEmojiconClickListener(OnEmojiconClickListener listener) {
		this.listener = listener;
	}

	public void hide() {
		// Does nothing when no footer is set or the panel is already hidden, so the listener is
		// not told twice.
		if (footer != null && footer.getVisibility() == View.VISIBLE) {
			footer.setVisibility(View.GONE);
			if (listener != null) {
				listener.onClick(root, false);
			}
		}
	}

	/** 面板打开时关闭它并返回 true */
	public boolean handleBackPressed() {
		if (footer != null && footer.getVisibility() == View.VISIBLE) {
			hide();
			return true;
		}
		return false;
	}
}
