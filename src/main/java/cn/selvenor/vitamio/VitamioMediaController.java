/*
 * Horizontal bar with a title and four buttons that drives the VitamioVideoView passed to
 * attach(). Each click acts on the video, then update() refreshes the title and the play and
 * fullscreen labels from the video's state. Share and download delegate to the listeners
 * registered on the video.
 */
package cn.selvenor.vitamio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.view.xlist.ShareDialog;

/** 播放控制条：标题、播放/暂停、全屏、分享、缓存 */
public class VitamioMediaController extends LinearLayout implements View.OnClickListener {
	private VitamioVideoView video;
	final TextView title;
	final Button play, full, share, download;

	public VitamioMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = new TextView(context);
		// Zero width with weight 1 lets the title take the leftover width; the buttons follow in
		// the order they are added.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		play = button("暂停");
		full = button("全屏");
		share = button("分享");
		download = button("缓存");
	}

	private Button button(String text) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(this);
		addView(b);
		return b;
	}

	/**
	 * Package-private, and called by VitamioVideoView.setMediaController, which keeps the reverse
	 * link for its own update calls.
	 */
	void attach(VitamioVideoView video) {
		this.video = video;
		update();
	}

	void update() {
		if (video != null) {
			title.setText(video.getTitle());
			play.setText(video.isPlaying() ? "暂停" : "播放");
			full.setText(video.isFullscreen() ? "退出全屏" : "全屏");
		}
	}

	@Override
	public void onClick(View v) {
		if (video == null) {
			return;
		}
		if (v == play) {
			if (video.isPlaying()) {
				video.pause();
			} else {
				video.start();
			}
		} else if (v == full) {
			video.setFullscreen(!video.isFullscreen());
		} else if (v == share && video.shareListener != null) {
			// The array is read as link, title and text at positions 0 to 2, so it needs at least
			// three entries.
			String[] content = video.shareListener.getShareContent();
			if (content != null) {
				ShareDialog dialog = new ShareDialog((Activity) getContext());
				dialog.setShareContent(content[0], content[1], content[2]);
				// The new dialog has no parent id, so setShareContent only stores the content and
				// this call opens the chooser once.
				dialog.show(getId());
			}
		} else if (v == download && video.downloadListener != null) {
			// getTag is null for live streams and before anything has played, and both show the
			// no-cache toast. Otherwise the listener receives whether the current network allows
			// downloading.
			if (video.isLiving() || video.getTag() == null) {
				Toast.makeText(getContext(), "直播课无法缓存", Toast.LENGTH_SHORT).show();
			} else {
				video.downloadListener.onDownload(video.downloadAllowed());
			}
		}
		update();
	}
}
