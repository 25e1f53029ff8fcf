package util;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/** 为一个答题界面重新请求试卷；界面关闭时释放 */
public class PaperHandler {

	private Activity activity;

	public PaperHandler(Activity activity) {
		this.activity = activity;
	}

	public void request(String url, Map<String, String> params) {
		if (url == null || activity == null) {
			return;
		}
		ApiRequest.send(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	public void release() {
		activity = null;
	}
}
