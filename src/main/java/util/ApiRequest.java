/*
 * Wraps Volley: send copies form parameters into a POST StringRequest, request adapts a wider
 * listener type to send, and post sends a JSON body. All three add to one RequestQueue that is
 * built lazily on the App instance and then shared.
 */
package util;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.selvenor.App;

/**
 * Posts form parameters to a URL through Volley and hands the raw answer to the listeners.
 */
public class ApiRequest {

	private static RequestQueue queue;

	public static void send(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The parameters are copied when send is called, so later changes to the caller's map do
		// not reach the request. A null value is sent as an empty string, and a null map sends an
		// empty body.
		final Map<String, String> body = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				body.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		queue().add(new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return body;
			}
		});
	}

	public static void request(String url, Map<String, String> params,
			final Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
		// Wraps the listener so a Listener<? super String>, for example a Listener<Object>, can
		// take the String answer that send delivers.
		send(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(response);
			}
		}, errorListener);
	}

	/** Posts a JSON body and hands the JSON answer to the listener. */
	public static void post(String url, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		queue().add(new JsonObjectRequest(JsonObjectRequest.Method.POST, url, body, listener, errorListener));
	}

	/**
	 * Built on first use and reused by every later call; the tests cancel all requests on this
	 * same queue between tests.
	 */
	public static RequestQueue queue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(App.getInstance());
		}
		return queue;
	}
}
