/*
 * Focusable popup whose content is a single TextView. It shows the question number (index+1) and
 * the video code, or a placeholder when the code is null or empty.
 */
package cn.selvenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 试题菜单：显示题号与本题视频 */
public class QuestionMenuPopup extends PopupWindow {

	public int type;

	public QuestionMenuPopup(Activity activity, boolean answering, int index, String videocode) {
		super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		((TextView) getContentView()).setText("第" + (index + 1) + "题\n视频："
				+ (videocode == null || videocode.isEmpty() ? "暂无" : videocode));
		// A background is set so the popup draws as a white box; the constructor's final true
		// makes it focusable.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
