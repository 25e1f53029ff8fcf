/*
 * Launch screen that decides where the app starts. On first launch it shows a four-page guide
 * whose skip and start buttons clear isFirstOpen and open LogInActivity. Later launches check the
 * network and then route through handler messages: 0 runs checkLoginState, which replays a stored
 * password or third-party login or falls back to the login screen (2). A successful login saves
 * the account, and onResponse chains requests by type (login 0, courses 1, expired courses 3),
 * ending in MainAct. Any failure or error routes to message 2.
 */
package cn.selvenor.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Account;
import cn.selvenor.view.ConfirmDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import util.ApiRequest;
import util.CommonParams;
import util.CourseStore;
import util.CryptoUtil;
import util.IpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎启动界面
 *
 */
public class SplashAct extends BaseActivity  {

	/**
	 * Read from isFirstOpen, which defaults to true, so a fresh install sees the guide.
	 */
	private boolean firstOpen = false;
	/** 无网络时打开了系统设置，返回后重新检查 */
	private boolean settingsOpened;

	/**
	 * Guide drawables; their count also decides which page shows the start button.
	 */
	private int[] guideImages;
	private ViewPager guidePager;
	private ArrayList<ImageView> guideViews;

	private Button startButton;


	private TextView skipView;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.SplashTheme);

		App.addActivity(this);

		setContentView(R.layout.activity_splash);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		firstOpen = prefs.getBoolean("isFirstOpen", true);

		if(firstOpen){

			guideImages = new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };

			guidePager = (ViewPager) findViewById(R.id.act_splash_viewpager);
			guidePager.setVisibility(View.VISIBLE);
			guideViews = new ArrayList<>();
			startButton = (Button) findViewById(R.id.act_splash_viewpager_btn);
			skipView = (TextView) findViewById(R.id.skip);
			skipView.setVisibility(View.VISIBLE);
			skipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// commit writes synchronously, so the flag is stored before this activity
					// finishes.
					prefs.edit().putBoolean("isFirstOpen", false).commit();
					startActivity(new Intent(SplashAct.this, LogInActivity.class));
					finish();
				}
			});
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					prefs.edit().putBoolean("isFirstOpen", false).commit();
					startActivity(new Intent(SplashAct.this, LogInActivity.class));
					finish();
				}
			});

			// One shared LayoutParams instance makes every page fill the pager.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			for (int imageId : guideImages) {
				ImageView image = new ImageView(SplashAct.this);
				image.setBackgroundResource(imageId);
				image.setLayoutParams(lp);
				guideViews.add(image);
			}
			guidePager.setAdapter(new PagerAdapter() {

				// instantiateItem returns the page view itself as its key, so a view matches only
				// its own object by identity.
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return guideViews != null ? guideViews.size() : 0;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					if (guideViews != null) {
						((ViewPager) container).removeView(guideViews.get(position));
					}

				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					if (guideViews != null){
						((ViewPager) container).addView(guideViews.get(position));
					}
					return guideViews.get(position);
				}
			});
			guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The start button shows only on the last page, index 3 for the four images,
					// and hides again when paging back.
					if (position == guideImages.length - 1) {
						if (startButton != null) {
							startButton.setVisibility(View.VISIBLE);
						}
					} else {
						if (startButton != null) {
							startButton.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		} else {
			// Login is attempted only with a network. Otherwise the dialog either opens system
			// settings, where settingsOpened makes onResume recreate the activity and rerun these
			// checks, or calls App.finishAllActivities.
			if (IpUtil.isNetworkAvailable(getBaseContext())) {
				postCheckLogin();
			} else {
				showConfirmDialog(getString(R.string.app_alert), getString(R.string.app_no_network),
						getString(R.string.app_confirm), new ConfirmDialog.DialogClickListener() {

							@Override
							public void onClick(int which, View confDialog) {
								settingsOpened = true;
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								startActivity(intent);
							}
						}, getString(R.string.app_cancel), new ConfirmDialog.DialogClickListener() {

							@Override
							public void onClick(int which, View confDialog) {
								App.finishAllActivities();
							}
						});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从网络设置返回：重新检查网络与登录
		if (settingsOpened) {
			settingsOpened = false;
			recreate();
		}
	}

	/**
	 * Created during construction on the main thread, so messages sent from the worker threads
	 * below are handled there: 0 checks login, 1 opens MainAct, 2 opens the login screen, 3 loads
	 * expired courses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					checkLoginState();
					break;
				case 1:
					startActivity(new Intent(context, MainAct.class));
					finish();
					break;
				case 2:
					startActivity(new Intent(context, LogInActivity.class));
					finish();
					break;
				case 3:
					loadExpiredCourses();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void postCheckLogin() {
		// The worker thread only sends message 0, so checkLoginState itself runs on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	protected void checkLoginState() {
		boolean loginState = prefs.getBoolean("login_state", false);
		boolean weixinlogin = prefs.getBoolean("weixinlogin", false);
		String account = prefs.getString("account_user", null);
		String pwd = prefs.getString("account_pwd", null);

		// Password login takes precedence and needs login_state plus a non-null user and a
		// non-empty stored password. Third-party login is tried only when that fails and
		// weixinlogin is set. With neither, message 2 is sent after a 1500 ms sleep on a worker
		// thread.
		if (loginState && account != null && pwd != null && !pwd.isEmpty()) {
			try {
				// autologin is set to 1 before the request is sent, whatever its outcome.
				prefs.edit().putString("autologin", "1").commit();
				// The stored password is decrypted here and encrypted again with the same key in
				// loginWithPassword before sending.
				loginWithPassword(account, CryptoUtil.decrypt(pwd, "CRYPTO_KEY_PLACEHOLDER"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (loginState && weixinlogin) {
			String unionid = prefs.getString("unionid", null);
			String openid = prefs.getString("openid", null);
			String source = prefs.getString("source", null);
			loginWithThirdParty(openid, unionid, source);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						handler.sendEmptyMessage(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	private void loginWithThirdParty(final String openid, final String unionid, final String source) {
		HashMap<String, String> params = new HashMap<>();
		params.put("source", source);
		params.put("openid", openid);
		params.put("unionid", unionid);
		params.put("from", "androidapp");

		ApiRequest.send("https://auth.school.example/Api/binding/thirdauth.ashx", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optString returns an empty string for a missing errcode, which passes the
					// first test, so success turns on errmsg being exactly ok.
					if (!"-1".equals(json.optString("errcode")) && "ok".equals(json.optString("errmsg"))) {
						Account account = new Gson().fromJson(json.toString(), Account.class);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("autologin", "1");
						editor.putBoolean("login_state", true);
						editor.putBoolean("weixinlogin", true);
						// The account is saved before loadCourses, which reads sessionid and uid
						// back through App.getUser.
						App.saveAccount(context, account);
						editor.putString("account_user", account.getUsername());
						// source, openid and unionid are stored again so checkLoginState can
						// repeat this login on the next launch.
						editor.putString("source", source);
						editor.putString("openid", openid);
						editor.putString("unionid", unionid);
						editor.putBoolean("is_checked", true);
						editor.apply();
						loadCourses();
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body ends on the login screen, the same as a rejection or a
					// network error.
					handler.sendEmptyMessage(2);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(2);
			}

		});
	}

	private void loginWithPassword(String account, String password) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user", account);
		// putAll runs after user and pwd are set, so a common parameter with the same key would
		// overwrite them.
		params.put("pwd", CryptoUtil.encrypt(password, "CRYPTO_KEY_PLACEHOLDER"));
		params.putAll(CommonParams.newParams());
		request("https://api.school.example/Api/applogin.ashx", params, 0, true, false);

	}

	private void loadCourses() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// Only the first page of up to 100 courses is fetched; the expired list uses the same
		// limit.
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		request("https://api.school.example/Api/mycourse.ashx", params, 1, false, false);
	}

	private void loadExpiredCourses() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		request("https://api.school.example/Api/mycourse_expired.ashx", params, 3, false, false);
	}

	@Override
	protected void onResponse(JSONObject json, int type) {
		super.onResponse(json, type);
		// type is the tag given to request: 0 password login, 1 courses, 3 expired courses. Each
		// step starts the next, so MainAct opens only after both course lists are stored.
		switch (type) {
			case 0:
				// The session from this reply is saved before loadCourses reads it.
				Account account = new Gson().fromJson(json.toString(), Account.class);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("login_state", true);
				editor.putString("autologin", "1");
				editor.apply();
				App.saveAccount(context, account);
				loadCourses();
				break;
			case 1:
				CourseStore.saveCourses(context, json);
				dismissLoading();
				// The expired-course request starts through handler message 3 rather than a direct
				// call.
				handler.sendEmptyMessage(3);
				break;
			case 3:
				CourseStore.saveExpiredCourses(context, json);
				dismissLoading();
				startActivity(new Intent(context, MainAct.class));
				App.finishAllActivities();
				break;
		}
	}

	/** 自动登录或课程加载失败：转到登录页 */
	@Override
	protected void onLoadFailed(int type) {
		handler.sendEmptyMessage(2);
	}

	/**
	 * An error on any request type ends on the login screen, the same as onLoadFailed.
	 */
	@Override
	protected void onLoadError(int type) {
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// A message with what 1 reloads the course list; other codes are ignored here.
		switch (msg.what) {
			case 1:
				loadCourses();
				break;
			default:
				break;
		}
	}

}
