/*
 * ImageView that fetches a bitmap by URL through the shared Volley queue from ApiRequest and sets
 * it when the response arrives.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import util.ApiRequest;

/** 显示网络图片的 ImageView */
public class WebImageView extends ImageView {

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		// Null and non-http(s) strings are ignored, and the current image stays.
		if (url == null || !url.startsWith("http")) {
			return;
		}
		ApiRequest.queue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				setImageBitmap(bitmap);
			}
		}, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
	}
}
