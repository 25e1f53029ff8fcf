package cn.selvenor.view.xlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 分享：经系统的分享选择器发出图片与文字 */
public class ShareDialog {
	private final Activity activity;
	private int parentViewId;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** 分享面板所依附的界面 */
	public void setParentViewId(int parentViewId) {
		this.parentViewId = parentViewId;
	}

	public void setShareContent(String imagePath, String title, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null) {
			send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
