/*
 * VideoView that adds the app's player state: the current URL and title, a live flag, fullscreen
 * layout switching, and pausing and resuming across the lifecycle. While attached, a connectivity
 * receiver tells the network listener whether downloading is allowed now; the same check runs on
 * each play and for the controller's download button. The attached VitamioMediaController is
 * refreshed after every change it displays.
 */
package cn.selvenor.vitamio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.selvenor.main.MainAct;

/** 视频播放器（Android 的 VideoView）：点播、直播、全屏、分享与缓存的回调 */
public class VitamioVideoView extends VideoView {

	/** 网络变化：当前网络是否允许下载（WiFi，或设置允许非 WiFi 下载） */
	public interface NetworkChangeListener {
		/**
		 * Has a no-op default, so an implementation need not override it.
		 */
		default void onNetworkChanged(boolean allowed) {
		}
	}

	public interface ScaleChangeListener {
		void onFullscreenChanged(boolean fullscreen);
	}

	/** 分享内容：{链接, 标题, 简介} */
	public interface ShareListener {
		String[] getShareContent();
	}

	public interface DownloadListener {
		void onDownload(boolean allowed);
	}

	/** 正在播放的点播视频的下载地址 */
	public static class VideoTag {
		private final String downloadUrl;

		VideoTag(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}

	private View parentLayout;
	/**
	 * The layout height in effect before entering fullscreen, restored on exit; it can be a
	 * constant such as WRAP_CONTENT.
	 */
	private int normalHeight;
	private VitamioMediaController controller;
	NetworkChangeListener networkListener;
	ScaleChangeListener scaleListener;
	ShareListener shareListener;
	DownloadListener downloadListener;
	private String url, title;
	/**
	 * resumeOnShow records whether playback was running when setLifecycleState(0) paused it.
	 */
	private boolean living, fullscreen, resumeOnShow;
	private VideoTag tag;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (networkListener != null) {
				networkListener.onNetworkChanged(downloadAllowed());
			}
		}
	};

	public VitamioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach and unregistered on detach, so the two calls stay paired.
		// CONNECTIVITY_ACTION is sticky, so registering normally delivers the current state at
		// once.
		getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(networkReceiver);
		super.onDetachedFromWindow();
	}

	public void setParentLayout(View parent) {
		parentLayout = parent;
	}

	public void setMediaController(VitamioMediaController controller) {
		this.controller = controller;
		controller.attach(this);
	}

	public void setNetWorkChangeListener(NetworkChangeListener listener) {
		networkListener = listener;
		// Calls the listener immediately so it starts with the current state; a null listener
		// throws here.
		listener.onNetworkChanged(downloadAllowed());
	}

	public void setOnScaleChangeListener(ScaleChangeListener listener) {
		scaleListener = listener;
	}

	public void setShareListener(ShareListener listener) {
		shareListener = listener;
	}

	public void setDownLoadListener(DownloadListener listener) {
		downloadListener = listener;
	}

	boolean downloadAllowed() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// && binds tighter than ||, so this is true on WiFi, or on any network when
		// MainAct.noWifiDownload is set, even with no network at all.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI || MainAct.noWifiDownload;
	}

	public void setLiving(boolean living) {
		this.living = living;
	}

	public boolean isLiving() {
		return living;
	}

	public void play(String url) {
		// Keeps the current title.
		play(url, title);
	}

	public void play(String url, String title) {
		this.url = url;
		this.title = title;
		// The live flag must be set before play: a live stream gets no tag, which the controller
		// treats as not cacheable.
		tag = living ? null : new VideoTag(url);
		setVideoURI(Uri.parse(url));
		start();
		if (networkListener != null) {
			networkListener.onNetworkChanged(downloadAllowed());
		}
		if (controller != null) {
			controller.update();
		}
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (controller != null) {
			controller.update();
		}
	}

	@Override
	public VideoTag getTag() {
		return tag;
	}

	/** 1：界面回到前台，继续先前的播放；0：界面离开，暂停 */
	public void setLifecycleState(int state) {
		if (state == 0) {
			// Recorded before pausing, because pause changes isPlaying. A later 1 restarts
			// playback only if it was running, and only once.
			resumeOnShow = isPlaying();
			pause();
		} else if (resumeOnShow) {
			resumeOnShow = false;
			start();
		}
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean full) {
		fullscreen = full;
		// When a parent layout is set it is resized instead of the video, so views inside it
		// follow the video.
		View box = parentLayout != null ? parentLayout : this;
		ViewGroup.LayoutParams lp = box.getLayoutParams();
		if (lp != null) {
			if (full) {
				// Saved only when entering: a 200 px height becomes MATCH_PARENT and is set back
				// to 200 on exit.
				normalHeight = lp.height;
			}
			lp.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight;
			box.setLayoutParams(lp);
		}
		// Locks landscape in fullscreen and portrait otherwise, so leaving fullscreen does not
		// restore sensor-driven rotation.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (scaleListener != null) {
			scaleListener.onFullscreenChanged(full);
		}
		if (controller != null) {
			controller.update();
		}
	}

	/** 停止播放；forget 时也忘掉播放地址 */
	public void release(boolean forget) {
		// stopPlayback frees the player; with forget false, url survives and getUrl can still
		// return it for a later play.
		stopPlayback();
		if (forget) {
			url = null;
			tag = null;
		}
	}
}
