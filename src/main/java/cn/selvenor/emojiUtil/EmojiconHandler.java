/*
 * Holds only the backspace callback interface, which EmojiconsFragment looks for on its hosting
 * activity.
 */
package cn.selvenor.emojiUtil;

import android.view.View;

/** 表情输入的回调 */
public class EmojiconHandler {

	public interface OnEmojiconBackspaceListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
