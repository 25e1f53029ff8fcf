/*
 * A plain EditText used as the emoji input box. setUseSystemDefault does nothing, so that setting
 * never changes how this box renders.
 */
package cn.selvenor.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 可输入表情的编辑框；表情总以系统的表情字体显示 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 表情本就用系统字体显示，没有别的字体可换 */
	public void setUseSystemDefault(boolean useSystemDefault) {
	}
}
