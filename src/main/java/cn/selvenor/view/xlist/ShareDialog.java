/*
 * Gathers a link, title and text and hands them to the system share chooser as an ACTION_SEND
 * intent. A link not starting with http is treated as a local PNG file and sent as a stream;
 * otherwise the three parts are joined with newlines as plain text.
 */
package cn.selvenor.view.xlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 分享：把标题、简介与链接（或本地图片）交给系统的分享选择 */
public class ShareDialog {
	private final Activity activity;
	/**
	 * 0 means unset; once it is set, setShareContent opens the chooser immediately.
	 */
	private int parentViewId;
	private String link, title, text;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** 分享面板所依附的界面；设置后 setShareContent 即弹出分享 */
	public void setParentViewId(int parentViewId) {
		this.parentViewId = parentViewId;
	}

	/** link：网页链接或本地图片路径 */
	public void setShareContent(String link, String title, String text) {
		this.link = link;
		this.title = title;
		this.text = text;
		if (parentViewId != 0) {
			show(parentViewId);
		}
	}

	/** parentViewId：分享发起的界面根视图 */
	public void show(int parentViewId) {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, title);
		// A null link takes the text branch.
		if (link != null && !link.startsWith("http")) {
			send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(link)));
		} else {
			send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
		}
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
