package cn.selvenor.view.xlist;

import android.app.Activity;
import android.content.Intent;

/** 分享：把标题、简介与链接交给系统的分享选择 */
public class ShareDialog {
	private final Activity activity;
	private String url, title, text;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void setShareContent(String url, String title, String text) {
		this.url = url;
		this.title = title;
		this.text = text;
	}

	public void setContent(String url, String title, String text) {
		setShareContent(url, title, text);
	}

	/** parentViewId：分享发起的界面根视图 */
	public void show(int parentViewId) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	public void showAt(int parentViewId) {
		show(parentViewId);
	}
}
