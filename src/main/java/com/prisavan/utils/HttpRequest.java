/*
 * Posts a form of string params to a URL through util.ApiRequest, and reports the answer or the
 * error to the given Volley listeners.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import util.ApiRequest;

/** Posts a form to a URL: util.ApiRequest under the other version's name. */
public class HttpRequest {
	public static void send(Context context, String tag, String url, String label, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		ApiRequest.send(url, params, listener, errorListener);
	}
}
