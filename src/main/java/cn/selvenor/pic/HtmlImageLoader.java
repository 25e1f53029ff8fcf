/*
 * Renders HTML into a TextView at once without images. If the markup has an img tag, it parses the
 * HTML again on a background thread with an ImageGetter that downloads each image, then posts the
 * text with images back to the UI thread.
 */
package cn.selvenor.pic;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/** 把 HTML 显示到 TextView 中；其中的图片在后台下载，下载完后重新显示 */
public class HtmlImageLoader {

	public HtmlImageLoader(final Activity activity, final TextView view, final String html, boolean unused) {
		view.setText(Html.fromHtml(html));
		// Without any img tag the first rendering is final, so no thread is started.
		if (!html.contains("<img")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final CharSequence text = Html.fromHtml(html, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						try (InputStream in = new URL(source).openStream()) {
							Drawable d = new BitmapDrawable(activity.getResources(), in);
							// Bounds must be set for the drawable to have a size; the intrinsic
							// size keeps the image at its own pixel dimensions.
							d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
							return d;
						} catch (Exception e) {
							return null;
						}
					}
				}, null);
				// The TextView may only be changed on the UI thread, so the finished text is
				// posted there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.setText(text);
					}
				});
			}
		}).start();
	}
}
