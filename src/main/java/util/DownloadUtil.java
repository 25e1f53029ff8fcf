/*
 * Each call settles on one outcome and its message: the network does not allow the download, the
 * URL is already cached, or the URL is handed to DownloadManager. Only the last case starts a
 * download. The message is shown as a short toast on the application context only when notify is
 * set.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.selvenor.offline.DownloadManager;

/** 视频缓存：检查网络许可后交给 DownloadManager */
public class DownloadUtil {

	public static boolean isDownloaded(Context context, String url) {
		return DownloadManager.getInstance().isDownloaded(context, url);
	}

	public static void download(Activity activity, boolean allowed, String url, String title, String learnType,
			boolean notify) {
		// The shorter form passes an empty courseName and keeps all other arguments.
		download(activity, allowed, url, title, "", learnType, notify);
	}

	/** allowed：当前网络是否允许下载（WiFi，或设置允许非 WiFi 下载） */
	public static void download(Activity activity, boolean allowed, String url, String title, String courseName,
			String learnType, boolean notify) {
		String message;
		if (!allowed) {
			message = "当前不是WiFi网络，请在设置中允许非WiFi下载";
		} else if (isDownloaded(activity, url)) {
			message = "该视频已缓存";
		} else {
			DownloadManager.getInstance().download(activity, url);
			message = "已加入缓存：" + title;
		}
		if (notify) {
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
