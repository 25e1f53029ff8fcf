/*
 * Posts the given request through ApiRequest while an activity is held. After release, or when the
 * url is null, request returns without sending.
 */
package util;

import android.app.Activity;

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
		ApiRequest.send(url, params, null, null);
	}

	public void release() {
		activity = null;
	}
}
