/*
 * Runs the app's main screen: a bottom tab bar (a RecyclerView driven by MainBarAdapter, or two
 * fixed layouts in offline mode) above a FrameLayout whose content switchFragment replaces with a
 * new fragment on every switch. onCreate reads screen metrics and intent extras, then either shows
 * the offline layout and the "我的" tab, or gets exam and course data from the intent, the
 * preference cache or the server through requestHomeCourses. Tab setup then runs loadTabs →
 * setupBottomTabs → setupMainBar → switchFragment. Much state is static or lives on App
 * (pendingTab, currentTab, pendingCourseId, homeSelectCourse, currentCourse), so tab switches
 * requested elsewhere are picked up in onResume and switchFragment. Static helpers fetch and show
 * ad dialogs, gated per tab by tabFlags, and match the build's application id against package
 * lists.
 */
package com.prisavan.activities;

import adapter.MainBarAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;
import cn.yutk_fire.BuildConfig;
import cn.yutk_fire.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.fragments.BkktMyFragment;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.HomeLiveModuleFragment;
import com.prisavan.fragments.HomeVideoModuleFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.utils.LogUtils;
import com.prisavan.utils.NetworkUtil;
import com.prisavan.utils.PreferenceHelper;
import com.prisavan.utils.HttpRequest;
import com.prisavan.utils.ListUtil;
import com.prisavan.utils.JumpHandler;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.CustomToast;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.bugly.beta.Beta;

import dialog.AdDialog;

import manager.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面的展示与切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static int pendingTag;
	// 首页菜单栏
	private LinearLayout homeBarLayout, myBarLayout;// 首页Bar
	// 可动态配置的底部菜单
	public static MainBarAdapter mainBarAdapter;
	private RecyclerView mainBarRecycler;
	/**
	 * The three views that setSelectedTab last marked as selected, kept so the next call can clear
	 * them first; all are null until the first call, which happens only in offline mode.
	 */
	private ImageView selectedTabIcon;
	private TextView selectedTabText;
	private LinearLayout selectedTabLayout;

	/**
	 * Both are assigned in bindViews; offlineLayout is shown only in offline mode, and menuLayout
	 * is made visible again on every onNewIntent.
	 */
	public static LinearLayout menuLayout, offlineLayout;// 菜单、离线布局
	// 首页内容布局
	private FrameLayout contentLayout;
	private MyFragment myFragment;// 我的Fragment
	private BkktMyFragment bkktMyFragment;
	private MineFragment mineFragment;
	/**
	 * Written once in onCreate; the dp values are pixels divided by density and truncated, e.g.
	 * 1080 px at density 3.0 gives 360 dp.
	 */
	public static int screenWidth, screenHeight, screenWidthDp, screenHeightDp;// 屏幕宽高及dp宽高
	public static HomeFragment homeFragment;// 首页Fragment
	public static ClassFragment classFragment;// 班级Fragment
	private FeaturedCourseFragment featuredCourseFragment;
	private FeaturedCourseOneFragment featuredCourseOneFragment;
	public static MyClassFragment myClassFragment;// 我的班级Fragment
	public LiveFragmentNew liveFragment;

	/**
	 * Replaced from the launch intent, the preference cache, a server response or a handler
	 * message; getHomeTemplateId substitutes an empty instance when it is null.
	 */
	public static HomeSelectCourse homeSelectCourse;// 首页传值
	private List<HomeSelectCourse.CourseListBean> courseList;
	/**
	 * Seeded in onCreate from the per-user "default_course" preference, then overwritten by
	 * setupBottomTabs and possibly by the course id carried in the launch intent.
	 */
	public static HomeSelectCourse.CourseListBean currentCourse;// 当前科目

	public PreferenceHelper prefs;
	/**
	 * Per-user preference file named "user_<uid>"; created in onCreate before the offline check,
	 * so handleMessage can write to it in either mode.
	 */
	private PreferenceHelper userPrefs;
	public static int screenDensityDpi;
	public static float screenDensity;
	private int pendingTab = Integer.MIN_VALUE;
	/**
	 * Starting at 0 means the first back press is always more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long lastBackPressTime = 0;// 记录上一次按下返回键的时间
	/**
	 * Maps a tab name to "the next ad request for this tab should be sent"; consumeTabFlag reads a
	 * value and clears it, and App.tabFlagsReset sets every entry back to true.
	 */
	public static Map<String, Boolean> tabFlags; // 页面内容变化标记，按Tab名称区分
	public static boolean firstLaunch = true;
	public static boolean adCheckEnabled = true;
	public static boolean isForeground = false; // Activity是否处于前台
	public static boolean isLaunched = false; // Activity是否已经启动
	/**
	 * Filled from the server's tab array in requestHomeCourses, or rebuilt by template in
	 * setupBottomTabs; the default template branch replaces the reference with homeSelectCourse's
	 * own list, which may be null.
	 */
	public List<MainBarList> mainBarList = new ArrayList<>();
	public int launchTag; // 跳转到首页的标识
	public ModuleHomeFragment1 moduleHomeFragment; // 模块版首页
	/**
	 * Both come from the "courseId" and "categoryId" extras; pendingCourseId is passed to
	 * setupBottomTabs when handleMessage finishes a deferred tab request.
	 */
	private String pendingCourseId; // 跳转携带的科目ID
	private String pendingCategoryId;
	/**
	 * Last value reported by requestRedDot, pushed into the adapter when one exists.
	 */
	private boolean hasRedDot = false;
	/**
	 * Incremented only in setupBottomTabs when the tab list is null; after two re-requests an
	 * error message is shown instead of requesting again.
	 */
	private int retryCount = 0;
	/**
	 * Tab type waiting for loadCategory's result; -1 means nothing is pending, and handleMessage
	 * resets it to -1 after using it.
	 */
	private int pendingRequest = -1; // 初始值-1

	static {
		// Anonymous HashMap subclass filled in its initializer; every listed tab starts at true,
		// so the first ad request for each tab is sent.
		tabFlags = new HashMap<String, Boolean>() {{
			put("首页", true);
			put("考点练习", true);
			put("历年真题", true);
			put("模拟测试", true);
			put("每日一练", true);
			put("考前押题", true);
			put("高频题库", true);
			put("章节课", true);
			put("精选", true);
			put("我的", true);
			put("推广中心", true);
			put("题库", true);
			put("热卖", true);
			put("学习", true);
			put("发现", true);
		}};
	}

	/**
	 * 首次启动Activity的事件方法，
	 * 在此执行一些初始化操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics user id is set from the logged-in user before any layout or request, so
		// events raised during setup carry it.
		GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
		setContentView(R.layout.com_main_layout);
		// 获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		// Metrics are taken from the default display once; later rotation or size changes are not
		// re-read here.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensityDpi = metric.densityDpi;
		screenDensity = metric.density;
		screenWidthDp = (int) (screenWidth / screenDensity);
		screenHeightDp = (int) (screenHeight / screenDensity);
		String name = "user_" + App.getUser(context).getUid();
		userPrefs = new PreferenceHelper(context, name, MODE_PRIVATE);
		// Gson returns null for the empty default string, so currentCourse is null when no default
		// course has been saved.
		currentCourse = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
		// 获取跳转参数
		Intent intent = getIntent();
		// "tag" defaults to 2 and "showtag" below defaults to 1; only showtag drives which tab
		// setupBottomTabs selects.
		launchTag = intent.getIntExtra("tag", 2);
		isLaunched = true;
		// The offline flag lives on App, so other screens read the same value this launch set.
		App.offlineMode = getIntent().getBooleanExtra("offlineTag", false);

		int showtag = intent.getIntExtra("showtag", 1);
		if (App.offlineMode) {
			// bindViews must run before offlineLayout is touched, because that static field is
			// only assigned there.
			bindViews();
			offlineLayout.setVisibility(View.VISIBLE);
			// Each VdsAgent call reports the action just taken to the GrowingIO agent; the view or
			// dialog change itself is done by the preceding line.
			VdsAgent.onSetViewVisibility(offlineLayout, View.VISIBLE);
			// Offline mode reuses the course data already held by the App instance and opens tab
			// 6, which also marks the offline "我的" bar as selected.
			homeSelectCourse = App.getInstance().homeSelectCourse;
			switchFragment(6);
		} else {
			prefs = new PreferenceHelper(context, null, MODE_PRIVATE);
			// Gson returns null when the extra is missing, which sends the flow into
			// requestHomeCourses below.
			homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
			bindViews(); // 获取主页中Fragment布局以及控件的对象

			App.getInstance().onMainCreate();
			if (App.firstStart) {
				App.getInstance().resetDownloadTasks();
			}
			App.getInstance().bindMainActivity(this);
			// The null check must come first so the two list checks never run on a null object; if
			// any check fails, the data is fetched again instead of building tabs from it.
			if (homeSelectCourse == null || ListUtil.isEmpty(homeSelectCourse.getCourseList()) || homeSelectCourse.isEmptyBarList()) {
				// 科目列表或底部菜单为空，需要重新请求
				requestHomeCourses(showtag);
			} else {
				// 否则就直接执行
				loadTabs(showtag);
			}
			// GIO binding is posted only when the App instance enables it, and only outside
			// offline mode.
			if (App.getInstance().gioBindEnabled) {
				addGioBinding();
			}
		}
		pendingCategoryId = intent.getStringExtra("categoryId"); // 考试ID
		pendingCourseId = intent.getStringExtra("courseId"); // 科目ID
		// Runs in both modes and after loadTabs may already have run synchronously, so a match
		// found here replaces the course setupBottomTabs chose; the loop has no break, so the last
		// matching course wins and no match leaves currentCourse unchanged.
		if (!TextUtils.isEmpty(pendingCategoryId) && homeSelectCourse != null
				&& homeSelectCourse.getCourseList() != null
				&& (currentCourse == null || !currentCourse.getId().equals(pendingCourseId))) {
			// 跳转页面携带的科目ID与当前科目不一致时，
			// 查找该科目ID对应的数据，赋值给当前科目
			for (HomeSelectCourse.CourseListBean course : homeSelectCourse.getCourseList()) {
				if (TextUtils.equals(pendingCourseId, course.getId())) {
					currentCourse = course;
				}
			}
		}
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		// setIntent is not called here, so getIntent() elsewhere, such as the "isClass" read in
		// switchFragment, keeps returning the launch intent.
		VdsAgent.onNewIntent(this, intent);
		int showtag = intent.getIntExtra("showtag", 1);
		menuLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(menuLayout, View.VISIBLE);
		// The parsed extra stays in effect only until requestHomeCourses replaces homeSelectCourse
		// from the cache, the server or a handler message.
		homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
		pendingCategoryId = intent.getStringExtra("categoryId");
		pendingCourseId = intent.getStringExtra("courseId");
		// When App.pendingTab holds 9528 the request is made with that value, which
		// setupBottomTabs and switchFragment map to fragment 5.
		if (App.pendingTab == 9528) {
			showtag = 9528;
		}
		requestHomeCourses(showtag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static foreground flag and detaches from App, so App no longer holds this
		// destroyed instance.
		isForeground = false;
		App.getInstance().onMainDestroy();
		App.getInstance().releaseMainActivity();
		Beta.unregisterDownloadListener();
	}

	/**
	 * 请求用户选择的考试及科目数据
	 */
	public void requestHomeCourses(final int showTag) {
		// The path depends on whether the literal contains a comma; the same literal is passed to
		// loadCategory and, in the response handler, split on commas to form an allowed list.
		if (!"1210".contains(",")) {
			PreferenceHelper prefs = new PreferenceHelper(context, null, MODE_PRIVATE);
			// Reads the cached exam data from the default preference file, which is named with
			// null here.
			String homestr = prefs.getString("App_category", null);
			if (TextUtils.isEmpty(homestr)) {
				// 缓存中没有考试数据，重新加载
				pendingRequest = showTag;
				SelectSubjectActivity.loadCategory(context, handler, "1210");
			} else {
				// 使用缓存中的考试数据
				homeSelectCourse = new Gson().fromJson(homestr, HomeSelectCourse.class);
				loadTabs(showTag);
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionid", App.getUser(context).getSessionid());
			map.put("uid", App.getUser(context).getUid());
			map.put("market", App.market);
			String url = App.baseUrl
					+ "/exam/findUserInterestCourse";
			// Loading is dismissed in both the success and error callbacks; a non-zero errcode
			// only dismisses it and leaves the tabs as they are.
			showLoading(false);
			HttpRequest.send(context, requestTag, url,
					"【首页】第四步_获取首页顶部选择的考试及科目",
					map, new Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
							dismissLoading();
							try {
								JSONObject o = new JSONObject(response);
								if (o.optInt("errcode") == 0) {
									// 判断当前科目是否为会员科目
									JSONArray courseList = o.optJSONArray("courseList");
									// Membership is updated only from the entry whose id equals
									// App's current course; an entry without "isMember" leaves the
									// previous value. Example: entry {id:"7", isMember:"1"} with
									// current course "7" sets isMember true and memberCourseId
									// "7".
									if (courseList.length() > 0) {
										for (int i = 0; i < courseList.length(); i++) {
											JSONObject obj = courseList.getJSONObject(i);
											String courseId = obj.optString("id");
											if (App.getInstance().currentCourse != null
													&& !TextUtils.isEmpty(App.getInstance().currentCourse.getId())
													&& courseId.equals(App.getInstance().currentCourse.getId())) {
												if (obj.has("isMember")) {
													if (obj.optString("isMember").equals("1")) {
														App.isMember = true;
														App.memberCourseId = courseId;
													} else {
														App.isMember = false;
														App.memberCourseId = "";
													}
												}
											}
										}
									}
									// 用户选择的考试
									JSONObject interestExam = o.optJSONObject("interestExam");
									// The user's chosen exam becomes the new homeSelectCourse,
									// with the top-level isShowUnit copied onto it.
									homeSelectCourse = new Gson().fromJson(interestExam.toString(), HomeSelectCourse.class);
									homeSelectCourse.setIsShowUnit(o.optInt("isShowUnit"));

									// 底部Tab列表
									JSONArray tabbar = o.optJSONArray("appTabbarList");
									// An absent or empty tab array leaves mainBarList untouched
									// and keeps whatever tab list came inside interestExam.
									if (tabbar != null && tabbar.length() > 0) {
										mainBarList.clear();
										for (int i = 0; i < tabbar.length(); i++) {
											MainBarList mainTabbar = new Gson()
													.fromJson(tabbar.opt(i)
															.toString(),
															MainBarList.class);
											mainBarList.add(mainTabbar);
										}
										homeSelectCourse.setAppTabbarList(mainBarList);
									}
									// categoryIsExist starts false, and the redirect below also
									// needs a comma in the list, so without a comma the flow
									// always goes on to loadTabs. Example: list "12,34" with
									// categoryId 56 finds no match and opens exam selection.
									boolean categoryIsExist = false;
									if ("1210".contains(",")) {
										String strcategoryId = String.valueOf(homeSelectCourse.getCategoryId());
										categoryIsExist = false;
										String[] split = "1210".split(",");
										for (String item : split) {
											if (item.equals(strcategoryId)) {
												categoryIsExist = true;
												break;
											}
										}
									}
									if (!categoryIsExist && "1210".contains(",")) {
										// 考试不在列表中时跳转到考试列表重新选择
										Intent intent = new Intent(context, SelectExaminActivity.class);
										// This application id gets the second exam-selection
										// screen; all others get SelectExaminActivity.
										if ("com.bkquestionbank".equals(BuildConfig.APPLICATION_ID)) {
											Intent examIntent = new Intent(context, SelectExaminTwoActivity.class);
											startActivity(examIntent);
										} else {
											startActivity(intent);
										}
										return;
									}

									// loadTabs is posted to the handler, so it runs as a later
									// message and not inside this response callback.
									handler.post(new Runnable() {
										@Override
										public void run() {
											// 根据跳转参数显示对应的Tab
											loadTabs(showTag);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							showMessage(R.string.network_error);
						}
					});
		}
	}

	/**
	 * 查询该考试是否有班级
	 */
	public void requestClassTabbar(final String categoryId) {
		// Same endpoint as requestRedDot but read for "isShow"; onResume calls this while
		// App.pendingTab is 9527.
		Map<String, String> map = new HashMap<String, String>();
		map.put("market", App.market);
		map.put("categoryId", categoryId);
		String url = App.baseUrl + "/exam/findClassTabbar";
		showLoading(false);
		HttpRequest.send(context, requestTag, url, "【首页】获取该考试是否有班级",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						try {
							JSONObject o = new JSONObject(response);
							if (o.optInt("errcode") == 0) {
								if (o.has("isShow")) {
									String isShow = o.optString("isShow");
									if (isShow.equals("1")) {
										List<HomeSelectCourse.CourseListBean> dataList = new ArrayList<>();
										// The pending course opens subject selection as a one-item
										// list; pendingTab is left as it is, so the next onResume
										// requests again, finds no pending course and then clears
										// pendingTab.
										if (App.pendingClassCourse != null) {
											dataList.add(App.pendingClassCourse);
											SelectSubjectActivity.start(context, dataList, categoryId, 0, -2);
											App.pendingClassCourse = null;
										} else {
											App.pendingTab = -1;
										}
									} else {
										// Both non-"1" outcomes end with pendingTab reset to -1,
										// so onResume does not keep repeating this request and the
										// dialog.
										showConfirmDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服",
												new CommonDialog.ButtonClickListener() {
													@Override
													public void onButtonClick(
															int which, View v) {
														// Chat opens only with a connection; the user's uid
														// is both the SDK token and the chat id, with
														// nickname and phone number as default user info.
														if (NetworkUtil.isConnected(MainActivity.this)) {
															String uid = App.getUser(context).getUid();
															Map<String, String> map = new HashMap<>();
															map.put("sdk_token", uid);
															map.put("nick_name", App.getUser(context).getNickname());
															map.put("cellphone", App.getUser(context).getUsername());
															map.put("description", "用户");
															UdeskConfig.Builder builder = new UdeskConfig.Builder();
															builder.setdefaultUserInfo(map);
															UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
														} else {
															dismissLoading();
															showMessage(R.string.network_error);
														}
													}
												}, "我知道了", new CommonDialog.ButtonClickListener() {
													@Override
													public void onButtonClick(
															int which, View v) {
														dismissLoading();
													}
												});
										App.pendingTab = -1;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showMessage(R.string.network_error);
					}
				});
	}

	/**
	 * 请求菜单消息小红点
	 */
	public void requestRedDot(String categoryId, String version) {
		// Sends type "8" together with the user's session to the class-tabbar endpoint and reads
		// only the "redDot" field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("market", App.market);
		map.put("categoryId", categoryId);
		map.put("type", version);
		map.put("uid", App.getUser(context).getUid());
		map.put("sessionid", App.getUser(context).getSessionid());
		String url = App.baseUrl + "/exam/findClassTabbar";
		showLoading(false);
		HttpRequest.send(context, requestTag, url, "【首页】获取该考试是否有班级",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						try {
							JSONObject o = new JSONObject(response);
							if (o.optInt("errcode") == 0) {
								// A missing field or any value other than "1" turns the dot off,
								// so each response fully decides the dot state.
								if (o.has("redDot") && "1".equals(o.optString("redDot"))) {
									hasRedDot = true;
								} else {
									hasRedDot = false;
								}
								// The adapter is static and may have been replaced or not yet
								// built, hence the null check before pushing the value.
								if (mainBarAdapter != null) {
									mainBarAdapter.setRedDot(hasRedDot);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showMessage(R.string.network_error);
					}
				});
	}

	/**
	 * 设置底部菜单栏的Tab项
	 *
	 * @param type   需要选中的Tab类型
	 * @param hasRed 是否显示红点
	 */
	public void setupMainBar(int type, boolean hasRed, boolean isShow) {
		if (mainBarList != null && mainBarList.size() > 0) {
			// The span count equals the tab count, so all tabs share one row with one cell each;
			// e.g. four tabs give four equal columns.
			GridLayoutManager gridLayout = new GridLayoutManager(MainActivity.this, mainBarList.size());
			mainBarRecycler.setLayoutManager(gridLayout);
			// 设置RecycleView的缓存
			RecyclerView.RecycledViewPool viewPool = mainBarRecycler.getRecycledViewPool();
			// Keeps up to 10 recycled views of view type 0 in the pool, enough for the whole bar.
			viewPool.setMaxRecycledViews(0, 10);
			mainBarRecycler.setRecycledViewPool(viewPool);

			// A new adapter is built on every call and stored in the static field, so
			// getMainBarAdapter and other screens see the latest bar.
			mainBarAdapter = new MainBarAdapter(type, context, mainBarList, getHomeTemplateId(), hasRed, isShow);
			mainBarRecycler.setAdapter(mainBarAdapter);
			// 请求底部菜单是否有消息小红点
			requestRedDot(String.valueOf(homeSelectCourse.getCategoryId()), "8");
			mainBarAdapter.setOnMainBarClickListener(new MainBarAdapter.OnMainBarClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					// Clicking the tab already shown does nothing; tab types are numeric strings,
					// and Integer.valueOf throws on a non-numeric one.
					if (App.currentTab != Integer.valueOf(mainBarList.get(position).getType())) {
						mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(position).getType()));
						switchFragment(Integer.valueOf(mainBarList.get(position).getType()));
					}
				}

				@Override
				public void onScrollTop(View v) {
					// Finds the scroll view inside whatever fragment currently fills the content
					// frame; only a fragment whose view has home_scrollview gets scrolled to the
					// top.
					MyScrollView scrollView = getSupportFragmentManager()
							.findFragmentById(R.id.main_content_fl).getView()
							.findViewById(R.id.home_scrollview);
					if (scrollView != null) {
						scrollView.fullScroll(View.FOCUS_UP);
					}
				}
			});
		} else {
			showMessage(R.string.unknown_error);
		}
	}

	/**
	 * 设置底部菜单栏默认的Tab项
	 *
	 * @param type 默认的Tab项
	 */
	public void setupMainBarDefault(int type) {
		// Rebuilds the bar with the given tab selected, the red dot off and isShow false.
		setupMainBar(type, false, false);
	}

	public MainBarAdapter getMainBarAdapter() {
		return mainBarAdapter;
	}

	/**
	 * 配置首页底部Tab导航
	 *
	 * @param type     需要显示的Tab类型
	 * @param courseId 需要选中的科目ID
	 */
	private void setupBottomTabs(int type, String courseId) {
		// Tabs and currentCourse need a non-empty course list, so without one the user is sent to
		// exam selection and nothing is built.
		if (homeSelectCourse == null || ListUtil.isEmpty(homeSelectCourse.getCourseList())) {
			LogUtils.error("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
			startActivity(new Intent(context, SelectExaminActivity.class));
			return;
		}
		// Templates 1, 3 and 4 get fixed tab sets of (icon, title, type); every other template id
		// uses the server-supplied tab list.
		switch (getHomeTemplateId()) {
			case 1:
				// 学习，精选，我的
				mainBarList.clear();
				mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", 1));
				mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
				mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", 6));
				break;
			case 3:
				// 发现，学习，热卖，我的
				mainBarList.clear();
				mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
				mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
				mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
				mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
				break;
			case 4:
				// 首页，题库，我的
				mainBarList.clear();
				mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
				mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
				mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
				break;
			default:
				mainBarList = homeSelectCourse.getAppTabbarList();
				break;

		}
		// 没有Tab列表时重新请求，最多重试两次
		if (mainBarList == null) {
			if (retryCount < 2) {
				requestHomeCourses(1);
				retryCount++;
			} else {
				showMessage(R.string.unknown_error);
			}
			return;
		}
		// Type 1 means "select the first tab"; any other type not found in the list also falls
		// back to the first tab. Example: types [1,15,4,6] with 19 requested reach the last index
		// without a match, so 1 is used; requesting 4 breaks at index 2.
		if (mainBarList.size() > 0) {
			if (type == 1) {
				// 使用Tab列表的首项
				type = Integer.parseInt(mainBarList.get(0).getType());
			} else {
				// 指定的Tab不在列表中时使用Tab列表的首项
				boolean isReset = false;
				for (int i = 0; i < mainBarList.size(); i++) {
					if (type == Integer.parseInt(mainBarList.get(i).getType())) {
						break;
					}
					if (i == mainBarList.size() - 1) {
						isReset = true;
					}
				}
				if (isReset) {
					type = Integer.parseInt(mainBarList.get(0).getType());
				}
			}
			setupMainBarDefault(type);
		} else {
			showMessage(R.string.unknown_error);
		}
		// 主考试列表
		App.getInstance().homeSelectCourse = homeSelectCourse;
		// 主科目列表
		courseList = homeSelectCourse.getCourseList();
		// 科目的偏移默认为0
		int courseOffset = 0;
		// 如果跳转携带的科目id不为空或者为零，就用科目id去查看科目的偏移
		if (!"0".equals(courseId) && !TextUtils.isEmpty(courseId)) {
			for (int i = 0; i < courseList.size(); i++) {
				if (courseId.equals(courseList.get(i).getId())) {
					courseOffset = i;
					break;
				}
			}
		}
		// 从科目列表中取出科目实例赋给当前科目
		currentCourse = App.getInstance().currentCourse = courseList.get(courseOffset);
		// 默认科目Course
		String currentDefaultCourse =
				new PreferenceHelper(context, "user_" + App.getUser(context).getUid(), MODE_PRIVATE).getString("default_course", null);
		// 当默认科目不为空
		if (!TextUtils.isEmpty(currentDefaultCourse)) {
			if (type != 9528) {
				HomeSelectCourse.CourseListBean item = new Gson().fromJson(currentDefaultCourse, HomeSelectCourse.CourseListBean.class);
				for (HomeSelectCourse.CourseListBean course : homeSelectCourse.getCourseList()) {
					if (course.getId().equals(item.getId())) {
						// 找到的默认科目赋值给当前科目
						App.getInstance().currentCourse = item;
						currentCourse = item;
						break;
					}
				}
			}
		}
		// Each listed type opens the fragment of the same number; any other type opens 1, except
		// 9528, which opens 5. Example: type 3 falls to the default and opens the home fragment.
		switch (type) {
			case 2: // 班级
				switchFragment(2);
				break;
			case 15: // 学习
				switchFragment(15);
				break;
			case 19: // 题库
				switchFragment(19);
				break;
			case 4:
				switchFragment(4);
				break;
			case 5:
				switchFragment(5);
				break;
			case 6: // 我的
				switchFragment(6);
				break;
			case 7:
				switchFragment(7);
				break;
			case 8:
				switchFragment(8);
				break;
			case 9:
				switchFragment(9);
				break;
			case 10:
				switchFragment(10);
				break;
			case 11:
				switchFragment(11);
				break;
			case 12:
				switchFragment(12);
				break;
			case 13:
				switchFragment(13);
				break;
			default:
				if (type == 9528) {
					switchFragment(5);
				} else {
					switchFragment(1);
				}
				break;
		}
		// The deferred jump runs only after the first fragment has been chosen.
		checkLoginJump();
	}

	// 检查登录后是否跳转
	private void checkLoginJump() {
		// The pending jump is cleared before it runs, so it happens once; it needs a stored login
		// state and a non-visitor user.
		if (AccountManager.getInstance().hasPendingJump(this)) {
			PreferenceHelper prefs = new PreferenceHelper(context, null, MODE_PRIVATE);
			boolean isLogin = prefs.getBoolean("login_state", false);
			if (isLogin && !App.isVisitor) {
				JumpParam jumpParam = AccountManager.getInstance().getPendingJump(context);
				if (jumpParam != null) {
					AccountManager.getInstance().setPendingJump(context, false);
					JumpHandler.getInstance().jump(context, jumpParam);
				}
			}
		}
	}

	/**
	 * 按当前考试数据加载底部Tab
	 * @param tag 需要显示的Tab类型
	 */
	private void loadTabs(int tag) {
		// Course id "0" makes setupBottomTabs select the first course in the list.
		setupBottomTabs(tag, "0");
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			// Result posted by loadCategory through the handler given to it; the data is cached as
			// JSON in the per-user file before tabs are built.
			case 1824:
				if (msg.obj != null) {
					homeSelectCourse = (HomeSelectCourse) msg.obj;
					PreferenceHelper.PreferenceEditor editor = userPrefs.edit();
					editor.putString("App_category", new Gson().toJson(homeSelectCourse));
					editor.apply();
					// A tab saved by requestHomeCourses is set up with the launch course id;
					// without one the first tab is shown.
					if (pendingRequest != -1) {
						setupBottomTabs(pendingRequest, pendingCourseId);
						pendingRequest = -1;
					} else {
						loadTabs(1);
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	/**
	 * 判断当前页面是否需要更新
	 *
	 * @param token 更新标记
	 * @return 是否需要更新
	 */
	public static boolean consumeTabFlag(String token) {
		// An unknown token returns false and changes nothing. For a known token the stored value
		// is returned and set to false. Example: "题库" at true returns true, and the next call
		// returns false until App.tabFlagsReset sets every flag back to true.
		boolean isUpdate = false;
		if (tabFlags.containsKey(token)) {
			if (App.tabFlagsReset) {
				for (String key : tabFlags.keySet()) {
					tabFlags.put(key, true);
				}
				App.tabFlagsReset = false;
			}
			for (String key : tabFlags.keySet()) {
				if (key.equals(token)) {
					isUpdate = tabFlags.get(key);
					tabFlags.put(key, false);
					break;
				}
			}
		}
		return isUpdate;
	}

	/**
	 * 获取后台广告列表
	 */
	public static void requestAdList(final String type, String categoryId
			, String courseId, String gradiateId, final String pageType, final Context context) {
		// The tab name doubles as the request tag and as the key for consumeTabFlag.
		final String token = com.prisavan.utils.PageTypeUtil.getTabName(pageType);
		Map<String, String> map = new HashMap<>(16);
		map.put("type", type);
		map.put("market", App.market);
		map.put("categoryid", categoryId);
		map.put("courseid", courseId);
		map.put("uid", App.getUser(context).getUid());
		map.put("version", gradiateId);
		map.put("pageType", pageType);
		// A pending ad change forces a request marked "1" and skips the tab flag without consuming
		// it; otherwise the request is sent only if the tab's flag was still true.
		if (App.adChanged) {
			map.put("isChange", "1");
			App.adChanged = false;
		} else {
			if (!consumeTabFlag(token)) {
				return;
			} else {
				map.put("isChange", "0");
			}
		}
		String api = App.baseUrl + "/userInfo/getAdList";
		HttpRequest.send(context, token, api, "【首页】获取广告列表", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {
							JSONObject o = new JSONObject(response);
							if (o.optInt("errcode") == 0) {
								ADMData dataList = new Gson().fromJson(
										response, ADMData.class);
								// The dialog is shown only for a non-empty list; showAdDialog
								// further requires MainActivity to be on top.
								if (dataList != null && dataList.getList().size() > 0) {
									showAdDialog(dataList.getList(), context);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast toast =
								CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
	}

	/**
	 * 添加一条广告【记录】
	 *
	 * @param id       广告ID
	 * @param event    事件
	 * @param pageType 页面类型
	 */
	public static void recordAdEvent(String id, String event, String pageType, final Context context, String tag) {
		Map<String, String> map = new HashMap<String, String>(16);
		map.put("market", App.market);
		map.put("uid", App.getUser(context).getUid());
		map.put("id", id);
		map.put("event", event);
		map.put("pageType", pageType);
		String url = App.baseUrl + "/userInfo/addAdRecord";
		HttpRequest.send(context, tag, url, "添加广告记录", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {
							JSONObject o = new JSONObject(response);
							// errcode is read and not acted on, so a successful response has no
							// visible effect; only a network failure shows a toast.
							o.optInt("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast toast =
								CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// -1 means no pending tab. 9527 triggers the class check when a pending exam with a
		// category id exists. 9528 returns and leaves the value for onNewIntent and
		// switchFragment. Any other value switches to that tab and clears it.
		if (App.pendingTab != -1) {
			if (App.pendingTab == 9527) {
				if (App.pendingExam != null && App.pendingExam.getCategoryId() != null) {
					requestClassTabbar(App.pendingExam.getCategoryId());
				}
			} else if (App.pendingTab == 9528) {
				return;
			} else {
				// 按指定Tag切换页面
				switchFragment(App.pendingTab);
				App.pendingTab = -1;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 加载布局中的控件
	 */
	private void bindViews() {
		// Fills the static menuLayout and offlineLayout fields plus the content views; the two bar
		// layouts route clicks to onClick.
		menuLayout = findViewById(R.id.main_menu);
		mainBarRecycler = findViewById(R.id.mainbar_rv);
		contentLayout = findViewById(R.id.main_content_fl);
		offlineLayout = findViewById(R.id.offline_ll);
		//首页
		homeBarLayout = findViewById(R.id.main_homebar_ll);
		myBarLayout = findViewById(R.id.main_mybar_ll);
		// 首页
		homeBarLayout.setOnClickListener(this);
		// 我的
		myBarLayout.setOnClickListener(this);
	}

	/**
	 * 切换首页内容页面
	 */
	@SuppressWarnings("deprecation")
	public void switchFragment(int tabType) {
		// 存在待切换的Tab时优先切换到该Tab
		if (App.pendingTab != -1) {
			// A pending tab wins over the argument, and 9528 always maps to fragment 5; pendingTab
			// is cleared only at the end of this method.
			tabType = App.pendingTab;
		}
		if (App.pendingTab == 9528) {
			tabType = 5;
		}

		// Every switch creates a new fragment instance and replaces the frame's content, so the
		// previous tab's fragment state is not kept.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (tabType) {
			case 1:// 首页
				App.currentTab = 1;
				Bundle homeBundle = new Bundle();
				// The current course travels to the home fragments as JSON; a null course is
				// serialized as the JSON null literal.
				homeBundle.putString("courseListBean", new Gson().toJson(currentCourse));
				if (getHomeTemplateId() == 1) {
					moduleHomeFragment = new ModuleHomeFragment1();
					moduleHomeFragment.setArguments(homeBundle);
					// transaction.replace is evaluated as the last argument, so the replace always
					// happens and VdsAgent only records it.
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, moduleHomeFragment,
							transaction.replace(R.id.main_content_fl, moduleHomeFragment));
				} else if (getHomeTemplateId() == 3) {
					// 发现页面
					FindFragment findFragment = new FindFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, findFragment,
							transaction.replace(R.id.main_content_fl, findFragment));
				} else if (getHomeTemplateId() == 4) {
					HomeFragmentTwo homeFragmentTwo = new HomeFragmentTwo();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeFragmentTwo,
							transaction.replace(R.id.main_content_fl, homeFragmentTwo));
				} else {
					homeFragment = new HomeFragment();
					homeFragment.setArguments(homeBundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeFragment,
							transaction.replace(R.id.main_content_fl, homeFragment));
				}
				// Offline mode has no adapter, so the fixed bar views are marked as selected
				// directly.
				if (App.offlineMode) {
					setSelectedTab(R.id.main_homebar_ll, R.id.main_homebar_iv,
							R.id.main_homebar_tv);
				}
				break;
			case 2:// 班级
				App.currentTab = 2;
				classFragment = new ClassFragment();
				Bundle classBundle = new Bundle();
				classBundle.putInt("isClass", getIntent().getIntExtra("isClass", 0));
				classFragment.setArguments(classBundle);
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, classFragment,
						transaction.replace(R.id.main_content_fl, classFragment));
				break;
			case 3:// 领券
				// Type 3 starts another activity and leaves the transaction empty, so the current
				// content stays; App.currentTab is not changed.
				startActivity(new Intent(this, FreeCollarActivity.class).putExtra("categoryId", homeSelectCourse.getCategoryId()));
				break;
			case 4:// 精选
				App.currentTab = 4;
				Bundle bundle = new Bundle();
				// The pending course id is passed once and then reset to -1, so a later switch to
				// this tab opens without it.
				if (App.pendingCourseId != -1) {
					bundle.putInt("courseId", App.pendingCourseId);
					App.pendingCourseId = -1;
				}
				String name = "购买";
				// The title comes from the tab list's type-4 entry, or "购买" when that entry is
				// missing.
				if (mainBarList != null && mainBarList.size() > 0) {
					for (int i = 0; i < mainBarList.size(); i++) {
						if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
							name = mainBarList.get(i).getTitle();
							break;
						}
					}
				}
				bundle.putString("title", name);
				if (getHomeTemplateId() == 1) {
					featuredCourseOneFragment = new FeaturedCourseOneFragment();
					featuredCourseOneFragment.setArguments(bundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseOneFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseOneFragment));
				} else if (getHomeTemplateId() == 3) {
					FeaturedCourseTowFragment featuredCourseTowFragment = new FeaturedCourseTowFragment();
					featuredCourseTowFragment.setArguments(bundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseTowFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseTowFragment));
				} else {
					featuredCourseFragment = new FeaturedCourseFragment();
					featuredCourseFragment.setArguments(bundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseFragment));
				}
				break;
			case 5:// 我的班级
				App.currentTab = 5;
				myClassFragment = new MyClassFragment();
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myClassFragment,
						transaction.replace(R.id.main_content_fl, myClassFragment));
				break;
			case 6:// 我的
				App.currentTab = 6;
				// The "我的" fragment depends on the template first and then on the application id;
				// the package check is reached only for templates other than 1, 3 and 4.
				if (getHomeTemplateId() == 1) {
					mineFragment = new MineFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, mineFragment,
							transaction.replace(R.id.main_content_fl, mineFragment));
				} else if (getHomeTemplateId() == 3) {
					MTowMineFragment mTowMineFragment = new MTowMineFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, mTowMineFragment,
							transaction.replace(R.id.main_content_fl, mTowMineFragment));
				} else if (getHomeTemplateId() == 4) {
					MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myBKTKFragment,
							transaction.replace(R.id.main_content_fl, myBKTKFragment));
				} else if (isBkClassroomApp()) {
					bkktMyFragment = new BkktMyFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, bkktMyFragment,
							transaction.replace(R.id.main_content_fl, bkktMyFragment));
				} else {
					myFragment = new MyFragment();
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myFragment,
							transaction.replace(R.id.main_content_fl, myFragment));
				}
				if (App.offlineMode) {
					setSelectedTab(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
				}
				break;
			case 7:// 直播
				App.currentTab = 7;
				LiveFragmentNew liveFragmentNew = new LiveFragmentNew();
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, liveFragmentNew,
						transaction.replace(R.id.main_content_fl, liveFragmentNew));
				break;
			case 8:
				App.currentTab = 8;
				MyQuestionsFragment fragment = MyQuestionsFragment.newInstance(false);
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, fragment,
						transaction.replace(R.id.main_content_fl, fragment));
				break;
			case 9:// 公开课
				App.currentTab = 9;
				PublicClassFragment publicClassFragment = new PublicClassFragment();
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, publicClassFragment,
						transaction.replace(R.id.main_content_fl, publicClassFragment));
				break;
			case 10:
				App.currentTab = 10;
				Bundle chapterBundle = new Bundle();
				// Same argument handling as case 4, including the title taken from the type-4
				// entry.
				if (App.pendingCourseId != -1) {
					chapterBundle.putInt("courseId", App.pendingCourseId);
					App.pendingCourseId = -1;
				}
				String title = "购买";
				if (mainBarList != null && mainBarList.size() > 0) {
					for (int i = 0; i < mainBarList.size(); i++) {
						if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
							title = mainBarList.get(i).getTitle();
							break;
						}
					}
				}
				chapterBundle.putString("title", title);
				if (getHomeTemplateId() == 1) {
					featuredCourseOneFragment = new FeaturedCourseOneFragment();
					featuredCourseOneFragment.setArguments(chapterBundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseOneFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseOneFragment));
				} else if (getHomeTemplateId() == 3) {
					FeaturedCourseTowFragment featuredCourseTowFragment = new FeaturedCourseTowFragment();
					featuredCourseTowFragment.setArguments(chapterBundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseTowFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseTowFragment));
				} else {
					featuredCourseFragment = new FeaturedCourseFragment();
					featuredCourseFragment.setArguments(chapterBundle);
					VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseFragment,
							transaction.replace(R.id.main_content_fl, featuredCourseFragment));
				}
				break;
			case 11:// 点播课
				App.currentTab = 11;
				Bundle videoBundle = new Bundle();
				// Cases 11 and 12 pass pendingCourseId without resetting it, so -1 is passed when
				// none is set; the category is read from App's copy, which setupBottomTabs
				// assigns.
				videoBundle.putInt("courseId", App.pendingCourseId);
				videoBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
				HomeVideoModuleFragment homeVideoModuleFragment = new HomeVideoModuleFragment();
				homeVideoModuleFragment.setArguments(videoBundle);
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeVideoModuleFragment,
						transaction.replace(R.id.main_content_fl, homeVideoModuleFragment));
				break;
			case 12:// 题库课
				App.currentTab = 12;
				Bundle qbBundle = new Bundle();
				qbBundle.putInt("courseId", App.pendingCourseId);
				qbBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
				QuestionBankCourseFragment questionBankCourseFragment = new QuestionBankCourseFragment();
				questionBankCourseFragment.setArguments(qbBundle);
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, questionBankCourseFragment,
						transaction.replace(R.id.main_content_fl, questionBankCourseFragment));
				break;
			case 13: // 直播课
				App.currentTab = 13;
				Bundle liveBundle = new Bundle();
				liveBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
				HomeLiveModuleFragment homeLiveModuleFragment = new HomeLiveModuleFragment();
				homeLiveModuleFragment.setArguments(liveBundle);
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeLiveModuleFragment,
						transaction.replace(R.id.main_content_fl, homeLiveModuleFragment));
				break;
			case 15:// 学习
				App.currentTab = 15;
				StudyFragment studyFragment = new StudyFragment();
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, studyFragment,
						transaction.replace(R.id.main_content_fl, studyFragment));
				break;
			case 19: // 题库
				App.currentTab = 19;
				QuestionBankFragment questionBankFragment = new QuestionBankFragment();
				VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, questionBankFragment,
						transaction.replace(R.id.main_content_fl, questionBankFragment));
				break;

			default:
				break;
		}
		transaction.commit();

		// 切换完成后刷新底部菜单并重置待切换的Tab
		if (App.pendingTab != -1) {
			setupMainBarDefault(App.pendingTab);
			App.pendingTab = -1;
		}
	}

	/**
	 * 首页选中菜单样式状态
	 */
	public void setSelectedTab(int tab, int imageView, int textview) {
		// Deselects the previous trio before selecting the new one, so at most one bar item looks
		// selected; all three ids must resolve to views.
		if (selectedTabLayout != null) {
			selectedTabLayout.setSelected(false);
		}
		if (selectedTabIcon != null) {
			selectedTabIcon.setSelected(false);
		}
		if (selectedTabText != null) {
			selectedTabText.setSelected(false);
		}
		selectedTabLayout = findViewById(tab);
		selectedTabIcon = findViewById(imageView);
		selectedTabText = findViewById(textview);
		selectedTabLayout.setSelected(true);
		selectedTabIcon.setSelected(true);
		selectedTabText.setSelected(true);
	}

	/**
	 * 监听首页下方菜单栏选项卡并更改页面
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		int id = v.getId();
		// Only the two offline bar layouts register this listener, so only their ids are handled.
		if (id == R.id.main_homebar_ll) {// 首页
			switchFragment(1);
		} else if (id == R.id.main_mybar_ll) {// 我的
			switchFragment(6);
		}
	}

	@Override
	public void onBackPressed() {
		// 双击退出程序
		long timeInterval = 2000;
		// Exit needs two presses within 2000 ms. Example: a press at 10,000 ms shows the toast;
		// one at 11,500 ms is 1,500 ms later and exits; one at 12,500 ms only shows the toast
		// again.
		if (System.currentTimeMillis() - lastBackPressTime > timeInterval) {
			CustomToast toast = CustomToast.create(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
			toast.show();
			VdsAgent.showToast(toast);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// Exit order: account hook, default back handling, release of the VodSite player,
			// App-wide exit, then finish.
			AccountManager.getInstance().onAppExit(context);
			super.onBackPressed();
			VodSite.release();
			App.exitApp();
			finish();
		}
	}

	@Override
	public void refreshHome() {
		super.refreshHome();
	}

	public static void showAdDialog(final List<ADMData.ListBean> list, final Context context) {
		if (list != null && list.size() > 0 && context != null) {
			// Ads are shown only while MainActivity is the top activity, so responses arriving
			// after navigation are dropped.
			if (App.isActivityOnTop(MainActivity.class)) {
				AdDialog adDialog = new AdDialog(context, list);
				adDialog.show();
				VdsAgent.showDialog(adDialog);
			}
		}
	}

	/**
	 * 通知栏弹窗
	 */
	public void showNoticeDialog() {
		Dialog dialog = new Dialog(context, R.style.dialog_style);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
			// The window is set up before setContentView, as requestWindowFeature must run before
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Transparent decor with zero padding lets the full-width layout fill the screen edge
			// to edge.
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams attr = window.getAttributes();
			attr.width = WindowManager.LayoutParams.MATCH_PARENT;
			attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attr);
		}
		// Neither back nor an outside touch closes the dialog; it closes only through its two
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);
		view.findViewById(R.id.close_iv).setOnClickListener(v -> onNoticeDismiss(dialog, v));
		View goSettings = view.findViewById(R.id.btn_go);
		goSettings.setSelected(true);
		goSettings.setOnClickListener(v -> onNoticeGoSettings(dialog, v));
		String values = new PreferenceHelper(context, null, MODE_PRIVATE).getString("isOpenNoticeAuthority", "");
		// The stored "0"/"1" flag is synced with the real notification state, whichever page is
		// shown.
		if (isNotificationEnabled(this) && !TextUtils.isEmpty(values)) {
			if ("0".equals(values)) {
				// 通知已开启
				new PreferenceHelper(context, null, MODE_PRIVATE).edit().putString("isOpenNoticeAuthority", "1").apply();
			}
		} else {
			if ("1".equals(values)) {
				// 通知已关闭
				new PreferenceHelper(context, null, MODE_PRIVATE).edit().putString("isOpenNoticeAuthority", "0").apply();
			}
		}
		dialog.setContentView(view);
		dialog.show();
		VdsAgent.showDialog(dialog);
	}

	private void onNoticeDismiss(Dialog dialog, View v) {
		VdsAgent.lambdaOnClick(v);
		dialog.dismiss();
		// Dismissal is reported to AccountManager after the dialog closes.
		AccountManager.getInstance().onNoticeDialogClosed(context);
	}

	private void onNoticeGoSettings(Dialog dialog, View v) {
		VdsAgent.lambdaOnClick(v);
		dialog.dismiss();
		Intent intent = new Intent();
		// API 26+ opens the app's notification settings with the standard package extra; API 21–25
		// use the same action with "app_package" and "app_uid" extras; older versions open the
		// app-details screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", getPackageName());
			intent.putExtra("app_uid", getApplicationInfo().uid);
		} else {
			// 进入应用详情设置界面
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
		}
		// NEW_TASK lets the settings screen start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 是否开启通知权限
	 *
	 * @param context
	 * @return true：开启，false：关闭
	 */
	public boolean isNotificationEnabled(Context context) {
		boolean isOpen;
		try {
			// Any exception from the compat check counts as notifications being off.
			isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
		} catch (Exception e) {
			e.printStackTrace();
			isOpen = false;
		}
		return isOpen;
	}

	public int getHomeTemplateId() {
		// When no course data exists, an empty instance with template 0 is stored in the field, so
		// later null checks on homeSelectCourse see that instance.
		if (homeSelectCourse == null) {
			homeSelectCourse = new HomeSelectCourse();
			homeSelectCourse.setTemplateId(0);
		}
		return homeSelectCourse.getTemplateId();
	}

	/**
	 * 是否为 com.bkclassroom 包
	 */
	public static boolean isBkClassroomApp() {
		// The application id differs, so this is false in this build.
		return "com.bkclassroom".equals(BuildConfig.APPLICATION_ID);
	}

	/**
	 * 是否属于 bkw 系列包名
	 */
	public static boolean isBkwVariant() {
		// True only for the listed application ids; any other build returns false.
		switch (BuildConfig.APPLICATION_ID) {
			case "com.bkquestionbank_abuilding":
			case "cn.bkw_cpa":
			case "cn.bkw_builderstw":
			case "cn.bkw_fund":
			case "com.bkquestionbank_teacher":
			case "cn.bkw_futures":
			case "com.bkquestionbank_institute":
			case "cn.bkw_bank":
			case "com.bkquestionbank_bankrecruit":
			case "cn.bkw_securities":
			case "cn.bkw_middle_accounts":
			case "cn.bkw_middle_economists":
			case "cn.bkw_account_sub":
			case "cn.bkw_Junior_accountant":
			case "cn.bkw_fire_control":
			case "cn.manufacturing_cost":
			case "com.prisavan_health":
				return true;
		}
		return false;
	}

	/**
	 * 是否属于 cloudquestionbank 系列包名
	 */
	public static boolean isCloudVariant() {
		// True only when the build's application id is one of these cases.
		switch (BuildConfig.APPLICATION_ID) {
			case "com.cloudquestionbank_abuilding":
			case "com.cloudquestionbank_erjian":
			case "com.cloudquestionbank_fund":
			case "com.cloudquestionbank_health":
			case "com.cloudquestionbank_teacher":
			case "com.cloudquestionbank_meconomist":
			case "com.cloudquestionbank_futures":
			case "com.cloudquestionbank_institute":
			case "com.cloudquestionbank_bank":
			case "com.cloudquestionbank_bankrecruit":
			case "com.cloudquestionbank_security":
			case "com.cloudquestionbank_maccounting":
			case "com.cloudquestionbank_registaccountant":
			case "com.cloudquestionbank_junioraccountant":
			case "cn.yutk_fire":
				return true;
		}
		return false;
	}

	/**
	 * 是否属于 tfking 系列包名
	 */
	public static boolean isTfkingVariant() {
		// True only when the build's application id is one of these cases.
		switch (BuildConfig.APPLICATION_ID) {
			case "com.tfking_maccounting":
			case "com.tfking_fund":
			case "com.tfking_health":
			case "com.tfking_bank":
			case "com.tfking_institute":
			case "com.tfking_erjian":
			case "com.tfking_meconomist":
			case "com.tfking_bankrecruit":
			case "com.tfking_securities":
			case "com.tfking_junioraccountant":
			case "com.cqwgquestionbank_firetfw":
			case "com.prisavan_abuildingtfw":
			case "com.tfking_futures":
			case "com.prisavan_registaccountanttfw":
			case "com.tfking_teacher":
				return true;
		}
		return false;
	}

	public static boolean isNoVariant() {
		return false;
	}

	private void addGioBinding() {
		// Sends device UUID, user id, package, market, a "1"/"0" visitor flag and platform "2" to
		// the GIO-binding endpoint.
		Map<String, String> map = new HashMap<>(8);
		map.put("phone_uuid", App.getPhoneUuid(context));
		map.put("userid", App.getUser(context).getUid());
		map.put("package_name", BuildConfig.APPLICATION_ID);
		map.put("market", App.market);
		map.put("is_visitor", App.isVisitor ? "1" : "0");
		map.put("platform", "2");
		String url = App.baseUrl + "/index/addGIOMsg";
		HttpRequest.send(context, requestTag, url,
				"添加gio绑定信息", map,
				MainActivity::onGioBindingResponse,
				this::handleGioBindingError);
	}

	/**
	 * Failures go to the shared failure handling of the base activity.
	 */
	private void handleGioBindingError(VolleyError e) {
		onRequestFailed();
	}

	private static void onGioBindingResponse(String response) {
	}
}
