/*
 * Tests, under Robolectric, the main screen (MainActivity) and the launch-ad screen
 * (AdvertisementOneActivity), with Backend supplying tabs, ads, red dots, categories and users.
 * MainActivity builds its tab bar from the tabbars rows and shows one fragment per tab in
 * main_content_fl. MainActivity.mainBarAdapter stays null until the tab bar is built, so helpers
 * wait on it as the sign that loading has finished. That adapter, App.currentTab and
 * homeSelectCourse are static, so clearState resets them before every test to keep one test's
 * state out of the next. The ad screen pages through banners fetched from getAdList, counts down,
 * records views and taps in adrecords, and moves on to the screen named by its "act" extra.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's screens: the launch ads (AdvertisementOneActivity) and its main screen. */
public class PrisavanTest extends AppTest {

	/**
	 * Three tabs of category 1210, of types 1, 8 and 6, plus two ads. Ad 9002 has a link and ad
	 * 9001 has an empty url.
	 */
	private static final String TABS = "{\"tabbars\":[{\"categoryid\":\"1210\",\"type\":\"1\",\"title\":\"首页\"},"
			+ "{\"categoryid\":\"1210\",\"type\":\"8\",\"title\":\"问答\"},{\"categoryid\":\"1210\",\"type\":\"6\",\"title\":\"我的\"}],"
			+ "\"ads\":[{\"id\":\"9001\",\"type\":\"1\",\"categoryid\":\"1210\",\"pageType\":\"1\",\"title\":\"秋季班\","
			+ "\"img\":\"http://media.example/ad/9001.png\",\"pageId\":\"16\",\"url\":\"\"},"
			+ "{\"id\":\"9002\",\"type\":\"1\",\"categoryid\":\"1210\",\"pageType\":\"1\",\"title\":\"春季班\","
			+ "\"img\":\"http://media.example/ad/9002.png\",\"pageId\":\"3\",\"url\":\"http://www.example.com/spring\"}]}";

	@Before
	public void clearState() {
		com.prisavan.App.currentTab = 0;
		com.prisavan.App.getInstance().homeSelectCourse = null;
		MainActivity.mainBarAdapter = null;
	}

	private static Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Both conditions are needed: the adapter shows the tabs are built, and a fragment shows
		// the first page was committed.
		waitFor(() -> MainActivity.mainBarAdapter != null && shown(c.get()) != null);
		return c;
	}

	private static Fragment shown(MainActivity main) {
		// Pending fragment transactions only commit when the looper runs, so it is idled before
		// the container is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
	}

	/** The tab bar's item at a position, laid out. */
	private static View tab(MainActivity main, int position) {
		RecyclerView bar = main.findViewById(R.id.mainbar_rv);
		// The exact width and open height let the RecyclerView lay out its items. Without this,
		// findViewByPosition returns null.
		bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		bar.layout(0, 0, 1080, bar.getMeasuredHeight());
		return bar.getLayoutManager().findViewByPosition(position);
	}

	@Test
	public void mainLoadsTheExamItsTabsRedDotAndSavedCourse() throws Exception {
		loadUser();
		Backend.load(TABS);
		// A red dot for tab type 8 belonging to user 1001.
		Backend.load("{\"reddots\":[{\"uid\":\"1001\",\"categoryid\":\"1210\",\"type\":\"8\"}]}");
		signIn(PASSWORD);
		// The course saved in the user's own preferences becomes the current course.
		app().getSharedPreferences("user_1001", 0).edit().putString("default_course", "{\"id\":\"2002\"}").commit();
		MainActivity main = main().get();
		assertTrue(shown(main) instanceof HomeFragment);
		assertEquals(3, MainActivity.mainBarAdapter.getItemCount());
		assertEquals("2002", com.prisavan.App.getInstance().currentCourse.getId());
		assertTrue(app().getSharedPreferences("user_1001", 0).getString("App_category", "").contains("\"templateId\":0"));
		// Tab position 1 has type 8, so it carries the dot. Tab position 2 has type 6 and no dot.
		waitFor(() -> tab(main, 1).findViewById(R.id.main_bar_dot).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab(main, 2).findViewById(R.id.main_bar_dot).getVisibility());
	}

	@Test
	public void tabBarSwitchesPagesAndTheSelectedTabScrollsUp() throws Exception {
		loadUser();
		Backend.load(TABS);
		signIn(PASSWORD);
		MainActivity main = main().get();
		tab(main, 2).performClick();
		assertTrue(shown(main) instanceof MyFragment);
		// currentTab holds the type of the tab picked, not its position: position 2 is type 6.
		assertEquals(6, com.prisavan.App.currentTab);
		assertTrue(tab(main, 2).isSelected());
		tab(main, 2).performClick(); // no scrolling page here: nothing happens
		tab(main, 0).performClick();
		Fragment home = shown(main);
		assertTrue(home instanceof HomeFragment);
		android.widget.ScrollView page = (android.widget.ScrollView) home.getView();
		View tall = new View(main);
		tall.setMinimumHeight(5000);
		page.addView(tall);
		// Turns smooth scrolling off, so a scroll to the top lands at once instead of animating.
		page.setSmoothScrollingEnabled(false);
		page.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 100, 500);
		page.scrollTo(0, 900);
		assertEquals(900, page.getScrollY());
		// Clicking the tab that is already selected keeps the same fragment and scrolls its page
		// back to 0.
		tab(main, 0).performClick();
		assertSame(home, shown(main));
		assertEquals(0, page.getScrollY());
	}

	@Test
	public void templateFourHasItsOwnTabsAndAPendingJumpRunsOnce() throws Exception {
		// No TABS are loaded here. Template 4 supplies its own tabs, and tab 1 is titled "题库".
		Backend.load("{\"categories\":[{\"id\":1210,\"templateid\":4}]}");
		loadUser();
		signIn(PASSWORD);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("pending_jump", "{\"pageId\":\"3\",\"url\":\"http://www.example.com/x\"}").commit();
		MainActivity main = main().get();
		assertTrue(shown(main) instanceof HomeFragmentTwo);
		assertEquals("题库", ((TextView) tab(main, 1).findViewById(R.id.main_bar_title)).getText().toString());
		// The pending jump saved in default preferences is opened as a view intent at start-up and
		// then removed, so it runs only once.
		Intent jump = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, jump.getAction());
		assertEquals("http://www.example.com/x", jump.getDataString());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("pending_jump"));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("isOpenNoticeAuthority", "0").commit();
		// The notice flag is still set to "1" even though this template has no HomeFragment.
		main.showNoticeDialog(); // no HomeFragment in this template
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app()).getString("isOpenNoticeAuthority", ""));
	}

	@Test
	public void noticePromptSyncsTheFlagAndOpensTheSettings() throws Exception {
		loadUser();
		Backend.load(TABS);
		signIn(PASSWORD);
		MainActivity main = main().get();
		// "0" stands for notices off. Showing the prompt writes "1" whatever was stored.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("isOpenNoticeAuthority", "0").commit();
		main.showNoticeDialog();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app()).getString("isOpenNoticeAuthority", ""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The go button closes the dialog and opens this app's notification settings.
		dialog.findViewById(R.id.btn_go).performClick();
		assertFalse(dialog.isShowing());
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void aLaunchNamingATabAndACourseOpensThemOnceTheExamLoads() throws Exception {
		loadUser();
		Backend.load(TABS);
		signIn(PASSWORD);
		// showtag 6 selects the type-6 tab. courseId picks course 2002 once the exam's data has
		// loaded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
				.putExtra("showtag", 6).putExtra("categoryId", "1210").putExtra("courseId", "2002")).setup().get();
		waitFor(() -> MainActivity.mainBarAdapter != null && shown(main) != null);
		assertTrue(shown(main) instanceof MyFragment);
		assertEquals("2002", com.prisavan.App.getInstance().currentCourse.getId());
	}

	@Test
	public void offlineShowsMineAndItsTwoFixedTabs() {
		// Offline, nothing is loaded and two fixed tabs are used in place of the tab bar, with the
		// mine tab selected first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app(), MainActivity.class).putExtra("offlineTag", true)).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.offline_ll).getVisibility());
		assertTrue(shown(main) instanceof MyFragment);
		assertTrue(main.findViewById(R.id.main_mybar_tv).isSelected());
		main.findViewById(R.id.main_homebar_ll).performClick();
		assertTrue(shown(main) instanceof HomeFragment);
		assertTrue(main.findViewById(R.id.main_homebar_iv).isSelected());
		assertFalse(main.findViewById(R.id.main_mybar_iv).isSelected());
	}

	@Test
	public void anExamWithoutCoursesIsLoggedAndSentToExamChoice() throws Exception {
		// Category 1210 comes without any course, so no course can be chosen.
		Backend.load("{\"users\":[{\"uid\":\"1001\",\"username\":\"" + USER + "\",\"mobile\":\"" + USER
				+ "\",\"password\":\"" + PASSWORD + "\"}],\"categories\":[{\"id\":1210}]}");
		signIn(PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		nextStarted(main, SelectExaminActivity.class);
		// The log goes to the ytklog folder under the app's external files. The test reads the
		// first file found there.
		java.io.File[] logs = new java.io.File(app().getExternalFilesDir(""), "ytklog").listFiles();
		assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("homeSelectCourse is null"));
	}

	@Test
	public void mainWithoutASessionSaysSoAndBackTwiceExits() throws Exception {
		loadUser();
		Backend.load(TABS);
		// Without signIn there is no session, so the tabs are never built and mainBarAdapter stays
		// null.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("登录已失效，请重新登录");
		assertNull(MainActivity.mainBarAdapter);
		// The first back only shows a toast. A second back finishes the screen.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ---- launch ads ----

	private static String banner() throws Exception {
		// The list of ads for ad type 1, category 1210 and page type 1, in the form the ad screen
		// takes as its "banner" extra.
		return Backend.call("/userInfo/getAdList", "type", "1", "categoryid", "1210", "pageType", "1");
	}

	private static AdvertisementOneActivity ad(String act, String banner) {
		// homeSelectCourse is passed through to MainActivity when the ad screen moves on.
		return Robolectric.buildActivity(AdvertisementOneActivity.class, new Intent(app(), AdvertisementOneActivity.class)
				.putExtra("act", act).putExtra("banner", banner).putExtra("homeSelectCourse", "{\"categoryId\":\"1210\"}"))
				.setup().get();
	}

	private static void tap(View v) {
		// A down and an up at the same point make a tap that goes through the view's own touch
		// handling, unlike performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void launchAdShowsTheBannersCountsDownAndGoesOn() throws Exception {
		Backend.load(TABS);
		AdvertisementOneActivity ad = ad("main", banner());
		LinearLayout dots = ad.findViewById(R.id.root_ad_pager_indicator);
		// One indicator dot per ad, two for the two ads in TABS.
		assertEquals(2, dots.getChildCount());
		assertEquals("跳过5s", ((TextView) ad.findViewById(R.id.id_jump)).getText().toString());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.bkw_firecontrol_ad).getVisibility());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年 备考从这里开始",
				((TextView) ad.findViewById(R.id.id_tv_content)).getText().toString());
		// Back is consumed during the countdown, and the screen stays open.
		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// After 3 s the countdown, which starts at 5 s, is still running. Another 3 s ends it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted(ad, MainActivity.class);
		assertTrue(next.getStringExtra("homeSelectCourse").contains("\"categoryId\":\"1210\""));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void tappingAnAdRecordsItOpensItsLinkAndGoesOnOnReturn() throws Exception {
		loadUser();
		Backend.load(TABS);
		signIn(PASSWORD);
		ActivityController<AdvertisementOneActivity> c = Robolectric.buildActivity(AdvertisementOneActivity.class,
				new Intent(app(), AdvertisementOneActivity.class).putExtra("act", "main").putExtra("banner", banner()))
				.setup();
		// The tap hits ad 9002, the one whose link is opened.
		tap(c.get().findViewById(R.id.root_ad_pager)); // the pager moved on to the second ad as it appeared
		Intent[] link = new Intent[1];
		waitFor(() -> (link[0] = shadowOf(c.get()).getNextStartedActivity()) != null);
		assertEquals("http://www.example.com/spring", link[0].getDataString());
		// A tap is recorded as event 2 on the ad shown.
		waitFor(() -> rows("adrecords").contains("\"id\":\"9002\",\"event\":\"2\""));
		assertFalse(c.get().isFinishing());
		// Coming back from the opened link, the screen moves on to the main screen.
		c.pause().resume();
		nextStarted(c.get(), MainActivity.class);
	}

	@Test
	public void skipRecordsTheAdShownAndNotSignedInTapsJustGoOn() throws Exception {
		loadUser();
		Backend.load(TABS);
		signIn(PASSWORD);
		AdvertisementOneActivity ad = ad("main", banner());
		ad.findViewById(R.id.id_jump).performClick(); // the pager moved on to the second ad as it appeared
		nextStarted(ad, MainActivity.class);
		// A skip is recorded as event 3 on the ad shown.
		waitFor(() -> rows("adrecords").contains("\"id\":\"9002\",\"event\":\"3\""));

		// With login_state false, a tap opens no link and the screen goes straight on.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("login_state", false).commit();
		ad = ad("main", banner());
		tap(ad.findViewById(R.id.root_ad_pager));
		nextStarted(ad, MainActivity.class);
	}

	@Test
	public void opensTheScreenNamedByAct() throws Exception {
		// An empty ad list still lets each "act" value route to its own screen.
		String none = "{\"list\":[]}";
		nextStarted(ad("login", none), ChooseLoginModeActivity.class);
		nextStarted(ad("selectExamin", none), SelectExaminActivity.class);
		nextStarted(ad("selectSubject", none), SelectSubjectActivity.class);
		nextStarted(ad("main", none), MainActivity.class);
	}
}
