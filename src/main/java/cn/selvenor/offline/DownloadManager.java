/*
 * Singleton that downloads a URL to a file under the app's offline directory on a new background
 * thread. It writes to a ".part" file and renames it only after a full 200 response, so a file
 * that exists always counts as downloaded. When the work ends, it reports success or failure to
 * every registered listener on the main thread.
 */
package cn.selvenor.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** 离线缓存：在后台线程把视频下载到应用目录，完成后通知监听者 */
public class DownloadManager {

	/**
	 * Called on the main thread after each download attempt, with whether it succeeded.
	 */
	public interface DownloadStateListener {
		void onDownloadStateChanged(boolean downloaded);
	}

	private static final DownloadManager instance = new DownloadManager();
	/**
	 * Listeners are kept until removed, so a listener should be removed when its screen goes away.
	 */
	private final List<DownloadStateListener> listeners = new ArrayList<DownloadStateListener>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public void addListener(DownloadStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadStateListener listener) {
		listeners.remove(listener);
	}

	static File file(Context context, String url) {
		// The file name is the hex of the URL's hashCode; for example, a hash of -1 gives
		// "ffffffff".
		return new File(new File(context.getFilesDir(), "offline"), Integer.toHexString(url.hashCode()));
	}

	public boolean isDownloaded(Context context, String url) {
		// A null URL counts as not downloaded and is never turned into a path.
		return url != null && file(context, url).exists();
	}

	public void download(Context context, final String url) {
		// Keeps the application context, so the thread does not hold on to the calling screen.
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				File target = file(app, url), part = new File(target.getPath() + ".part");
				boolean ok = false;
				try {
					// Creates the offline directory on the first download.
					target.getParentFile().mkdirs();
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 leaves ok false, and nothing is renamed.
					if (c.getResponseCode() == 200) {
						InputStream in = c.getInputStream();
						FileOutputStream out = new FileOutputStream(part);
						byte[] buf = new byte[8192];
						// read returns -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
						// The file appears under its final name only when the body has been fully
						// written.
						ok = part.renameTo(target);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final variable so the main-thread runnable can read it.
				final boolean done = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!done) {
							Toast.makeText(app, "缓存失败", Toast.LENGTH_SHORT).show();
						}
						// Iterates over a copy, so a listener can remove itself inside its
						// callback.
						for (DownloadStateListener l : new ArrayList<DownloadStateListener>(listeners)) {
							l.onDownloadStateChanged(done);
						}
					}
				});
			}
		}).start();
	}
}
