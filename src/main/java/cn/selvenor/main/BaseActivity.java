/*
 * Every request carries an int tag, so one activity can tell its calls apart in the shared
 * callbacks. The shorter overloads all end in the five-argument request. A transport error calls
 * onLoadError, onHandInFailed and onQuitFailed in turn. A server-reported error calls onLoadFailed
 * and the same two. Subclasses override only the hooks they need and filter by tag.
 */
package cn.selvenor.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.selvenor.App;
import cn.selvenor.account.LoginAct;
import cn.selvenor.view.ConfirmDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import util.ApiRequest;

/**
 * 所有界面的基类：一个请求通道（Volley，经 util.ApiRequest）与一个结果分发，
 * 成功（errcode 为 0）的结果交给子类覆盖的各个回调，失败时显示服务器的 errmsg。
 */
public class BaseActivity extends AppCompatActivity {

	/** 夜间模式（全局）：1 日间，2 夜间；MainAct 在切换后保存为 inNight，启动时读回 */
	public static int themeMode;
	/** 转交界面结果的目标（ViewVideoAct1、ChatRoomAct 的 onActivityResult 转交给它） */
	public static androidx.fragment.app.Fragment current, activityResultTarget;

	protected Context context;
	/**
	 * Defaults to the class's simple name. Inside request, the int parameter named tag hides this
	 * field.
	 */
	protected String tag = getClass().getSimpleName();
	private ProgressDialog loadingDialog;
	/**
	 * When false, request shows no dialog even if the caller asks for loading.
	 */
	private boolean showLoading = true;

	/**
	 * Both handlers run on the main thread; only handler passes messages on to onMessage.
	 */
	protected final Handler uiHandler = new Handler(Looper.getMainLooper());
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message whose what is 1000 and whose obj is not null is toasted first. onMessage
			// still receives every message, this one included.
			if (msg.what == 1000 && msg.obj != null) {
				showMessage(String.valueOf(msg.obj));
			}
			onMessage(msg);
		}
	};

	/** 按所选字体大小（TextSizeSetting）缩放本界面的文字 */
	@Override
	protected void attachBaseContext(Context base) {
		Configuration c = new Configuration(base.getResources().getConfiguration());
		// Multiplies the system font scale instead of replacing it: a system scale of 1.1 and a
		// setting of 1.2 give 1.32. createConfigurationContext applies the result to this
		// activity's resources only.
		c.fontScale *= TextSizeSetting.scale(base);
		super.attachBaseContext(base.createConfigurationContext(c));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void request(String url, Map<String, String> params, final int tag,
			boolean loading, boolean cancelable) {
		if (loading && showLoading) {
			showLoading(cancelable);
		}
		ApiRequest.send(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is closed whatever the outcome. Text that is not JSON, or an
				// exception thrown from a subclass's onResponse, is caught and its message
				// toasted.
				dismissLoading();
				try {
					dispatch(new JSONObject(response), tag);
				} catch (Exception e) {
					e.printStackTrace();
					showMessage(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// Transport failures call onLoadError rather than onLoadFailed, so subclasses can
				// tell them apart from server-reported errors.
				handleNetworkError();
				onLoadError(tag);
				onHandInFailed(tag);
				onQuitFailed(tag);
			}
		});
	}

	public void request(String url, Map<String, String> params, int tag) {
		// Shows no loading dialog.
		request(url, params, tag, false, false);
	}

	public void request(String url, List<? extends NameValuePair> params, int tag) {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs are folded into a map, so a repeated name keeps only its last value.
		for (NameValuePair pair : params) {
			map.put(pair.getName(), pair.getValue());
		}
		request(url, map, tag);
	}

	public void request(String url, Map<String, String> params) {
		// Uses tag 0.
		request(url, params, 0);
	}

	private void dispatch(JSONObject json, int tag) {
		// A missing errcode counts as success. Any non-zero code toasts errmsg and skips
		// onResponse.
		if (json.optInt("errcode", 0) != 0) {
			showMessage(json.optString("errmsg"));
			onLoadFailed(tag);
			onHandInFailed(tag);
			onQuitFailed(tag);
			return;
		}
		onResponse(json, tag);
	}

	protected void onLoadFailed(int tag) {
	}

	protected void onLoadError(int tag) {
	}

	protected void onHandInFailed(int tag) {
	}

	protected void onQuitFailed(int tag) {
	}

	protected void onResponse(JSONObject json, int tag) {
	}

	protected void onMessage(Message msg) {
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void showLoading(boolean cancelable) {
		showLoadingDialog("加载中...", cancelable);
	}

	public void showLoading() {
		showLoading(false);
	}

	public void showLoading(String message) {
		showLoadingDialog(message, false);
	}

	public void showLoadingDialog(String message, boolean cancelable) {
		// Closing any earlier dialog first keeps at most one on screen, so dismissLoading always
		// reaches the visible one.
		dismissLoading();
		loadingDialog = ProgressDialog.show(this, null, message, true, cancelable);
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a repeated dismiss does nothing.
		loadingDialog = null;
	}

	public void showMessage(String message) {
		// Uses the application context, so the toast is not tied to this activity.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int resId) {
		showMessage(getString(resId));
	}

	public void showDialog(String title, String message, String positive,
			ConfirmDialog.DialogClickListener positiveListener, String negative,
			ConfirmDialog.DialogClickListener negativeListener, boolean cancelable) {
		ConfirmDialog.show(this, title, message, positive, positiveListener, negative, negativeListener)
				.setCancelable(cancelable);
	}

	public void handleNetworkError() {
		showMessage("网络连接失败，请稍后重试");
	}

	public boolean isNetworkConnected() {
		return util.IpUtil.isNetworkAvailable(this);
	}

	public void showConfirmDialog(String title, String message, String positive,
			ConfirmDialog.DialogClickListener positiveListener, String negative,
			ConfirmDialog.DialogClickListener negativeListener) {
		ConfirmDialog.show(this, title, message, positive, positiveListener, negative, negativeListener);
	}

	public void showMessageDialog(String message, ConfirmDialog.DialogClickListener listener) {
		ConfirmDialog.show(this, null, message, "确定", listener, null, null);
	}

	public void showDialog(String title, String message, String positive,
			ConfirmDialog.DialogClickListener listener) {
		ConfirmDialog.show(this, title, message, positive, listener, null, null);
	}

	/** 登录失效：回到登录页 */
	public void handleInvalidSession(String sessionid) {
		showMessage("登录已失效，请重新登录");
		startActivity(new Intent(this, LoginAct.class));
		App.finishAllActivities();
	}
}
