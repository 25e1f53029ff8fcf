package cn.selvenor.pic;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

/** 把 HTML 内容显示到 TextView */
public class HtmlImageLoader {

	public HtmlImageLoader(Activity activity, TextView textView, String html, boolean selectable) {
		textView.setText(Html.fromHtml(html == null ? "" : html));
		textView.setTextIsSelectable(selectable);
	}
}
