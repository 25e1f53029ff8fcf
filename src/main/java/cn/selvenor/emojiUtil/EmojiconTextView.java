/*
 * A TextView subclass that shows text which may contain emoji; it adds only the constructor used
 * when inflating from a layout.
 */
package cn.selvenor.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 显示表情的文字 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
