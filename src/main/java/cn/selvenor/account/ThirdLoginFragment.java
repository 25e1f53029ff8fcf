/*
 * Runs a WeChat or QQ sign-in. A tap gets the user's openid and unionid from the chosen SDK, then
 * asks the server whether they are bound: errcode 0 signs in directly, and anything else opens
 * CheckBindAct to collect a phone number and password. That result either registers an account
 * first or goes straight to loginAndBind, which logs in and binds the third-party ids in one
 * request. Each success ends in signedIn, which stores the account and login flags and hands
 * control to the host login activity. source, openid and unionid are set in onClick and read by
 * the later steps.
 */
package cn.selvenor.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Account;
import cn.selvenor.main.LogInActivity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONObject;

import util.ApiRequest;
import util.CommonParams;
import util.CryptoUtil;

/**
 * 第三方登录（微信、QQ）：已绑定的直接登录，未绑定的经 CheckBindAct 创建或关联账号后登录并绑定
 */
public class ThirdLoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for CheckBindAct; its result continues only with this code and resultCode 2.
	 */
	private static final int REQUEST_BIND = 3;
	/**
	 * Filled by onClick and read again by loginAndBind and signedIn, so they belong to the most
	 * recent tap.
	 */
	private String source, openid, unionid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_third_login, container, false);
		view.findViewById(R.id.third_login_weixin).setOnClickListener(this);
		view.findViewById(R.id.third_login_qq).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		boolean weixin = v.getId() == R.id.third_login_weixin;
		// Records the route taken: "1" for WeChat, "2" for QQ.
		LogInActivity.lastAccount = weixin ? "1" : "2";
		source = weixin ? "weixin" : "qq";
		String[] user = weixin ? WXAPIFactory.createWXAPI(getActivity(), null).signIn()
				: Tencent.createInstance(null, getActivity()).signIn();
		// A null result means authorization failed; nothing is sent to the server.
		if (user == null) {
			Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// signIn returns the openid at index 0 and the unionid at index 1.
		openid = user[0];
		unionid = user[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", source);
		params.put("openid", openid);
		params.put("unionid", unionid);
		params.put("from", "androidapp");
		ApiRequest.send("http://auth.school.example/Api/binding/thirdauth.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A missing errcode counts as -1, so only an explicit 0 signs in; any other
					// value starts binding.
					if (json.optInt("errcode", -1) == 0) {
						signedIn(json);
					} else {
						// Not bound yet: CheckBindAct decides between a new account and an
						// existing one.
						getActivity().startActivityForResult(new Intent(getActivity(), CheckBindAct.class), REQUEST_BIND);
					}
				} catch (Exception e) {
					// Unparsable responses are only logged; the user sees no message.
					e.printStackTrace();
				}
			}
		}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a CheckBindAct result with code 2 continues; cancels and other results are ignored.
		if (requestCode != REQUEST_BIND || resultCode != 2) {
			return;
		}
		final String user = data.getStringExtra("userNb");
		final String pwd = data.getStringExtra("userPwd");
		// "0" means the account must be registered first, with the phone number used as both user
		// and mobile. Any other value goes straight to login.
		if ("0".equals(data.getStringExtra("isExistUser"))) {
			HashMap<String, String> params = CommonParams.newParams();
			params.put("user", user);
			params.put("mobile", user);
			// The password is sent encrypted by CryptoUtil, never as plain text.
			params.put("pwd", CryptoUtil.encrypt(pwd, "YOUR_ENCRYPTION_KEY"));
			post("http://api.example/Api/register_v2.ashx", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Runs only after registration returns errcode 0, because post filters out
					// failures and shows their errmsg instead.
					loginAndBind(user, pwd);
				}
			});
		} else {
			loginAndBind(user, pwd);
		}
	}

	/** 登录账号并绑定当前第三方账号 */
	private void loginAndBind(String user, String pwd) {
		// Sends the credentials together with the third-party ids, so a single request both logs
		// in and binds.
		HashMap<String, String> params = CommonParams.newParams();
		params.put("user", user);
		params.put("pwd", CryptoUtil.encrypt(pwd, "CRYPTO_KEY_PLACEHOLDER"));
		params.put("source", source);
		params.put("openid", openid);
		params.put("unionid", unionid);
		post("http://api2.service.example/Api/applogin.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// post has already checked for errcode 0, so the whole response is the account
					// JSON.
					signedIn(new JSONObject(response));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 请求成功（errcode 为 0）时交给 listener，否则提示服务器的 errmsg */
	private void post(String url, HashMap<String, String> params, final Response.Listener<String> listener) {
		ApiRequest.send(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// json stays null on unparsable text; then neither the listener nor a message
				// runs.
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: a response with errcode 0 reaches the listener, while a response with
				// errcode 5 shows its errmsg text in a Toast.
				if (json != null && json.optInt("errcode", -1) == 0) {
					listener.onResponse(response);
				} else if (json != null) {
					Toast.makeText(getActivity(), json.optString("errmsg"), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	/** 保存账号与第三方登录信息（供下次启动自动登录），再由登录页加载课程并进入主页 */
	private void signedIn(JSONObject json) {
		// Gson maps the whole response onto Account, key by key.
		Account account = new Gson().fromJson(json.toString(), Account.class);
		// Saved first, so App.getUser returns the new account at once.
		App.saveAccount(getActivity(), account);
		// weixinlogin is set true for QQ as well as WeChat; only source tells the two apart.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putBoolean("login_state", true).putBoolean("weixinlogin", true)
				.putString("account_user", account.getUsername()).putString("source", source)
				.putString("openid", openid).putString("unionid", unionid).apply();
		((LoginAct) getActivity()).onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("isLogin", true));
	}
}
