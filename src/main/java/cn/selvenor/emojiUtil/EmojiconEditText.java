package cn.selvenor.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 可输入表情的编辑框；useSystemDefault 为真时用系统的表情字体 */
public class EmojiconEditText extends EditText {
	private boolean useSystemDefault;

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUseSystemDefault(boolean useSystemDefault) {
		this.useSystemDefault = useSystemDefault;
	}
}
