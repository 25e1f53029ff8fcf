/*
 * Tests ViewVideoAct1, the video screen for a course's learn type, opened from MainAct's course
 * tab. It covers playback order, the purchase offer for a course the user does not own,
 * knowledge-point tree mode, sharing, downloading, fullscreen, and study-history recording. The
 * static helpers seed the backend, sign a user in, tap a course-tab row and build the screen from
 * the intent MainAct started, so later tests go through the same path. Most checks poll the
 * player's URL with waitFor, because the list and the playback both start after asynchronous
 * requests.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import backend.Backend;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.StudyHistoryAct;
import cn.selvenor.pc.PackageListAct;
import cn.selvenor.question.ViewVideoAct1;
import cn.selvenor.view.TagListView;
import cn.selvenor.vitamio.VitamioMediaController;
import cn.selvenor.vitamio.VitamioVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import util.DownloadUtil;

/** ViewVideoAct1: the course videos of a learn type. */
public class VideoTest extends AppTest {

	/**
	 * Two videos of course 2001, learn type 18, in one chapter. The second video's code is a %s
	 * slot that each test fills, and V7002 is the default value for it.
	 */
	static final String VIDEOS = "{\"videos\":[{\"courseid\":\"2001\",\"type\":\"18\",\"chapter\":\"第一章\",\"vid\":\"7001\",\"title\":\"燃烧条件\",\"videocode\":\"http://media.example/v/7001.mp4\"},"
			+ "{\"courseid\":\"2001\",\"type\":\"18\",\"chapter\":\"第一章\",\"vid\":\"7002\",\"title\":\"燃烧类型\",\"videocode\":\"%s\"}]}",
			V7002 = "http://media.example/v/7002.mp4";

	/** Taps the course tab's row of the learn type. */
	static ViewVideoAct1 openFromCourseTab(MainAct main, int row) {
		main.findViewById(row).performClick();
		// The screen is built from the intent MainAct actually started, so the extras chosen by
		// the tab reach it as they would in the app.
		return Robolectric.buildActivity(ViewVideoAct1.class, nextStarted(main, ViewVideoAct1.class)).setup().get();
	}

	static VitamioVideoView player(ViewVideoAct1 act) {
		return (VitamioVideoView) act.findViewById(R.id.act_video_alivc_player);
	}

	/**
	 * The position is a flat one that counts group headers. With one chapter, 0 is its header, 1
	 * the first video and 2 the second. In tree mode, 1 is the first point under group 0.
	 */
	static void clickChild(ViewVideoAct1 act, int flatPosition) {
		TagListView list = (TagListView) act.findViewById(R.id.expandLayout_video_view);
		list.performItemClick(null, flatPosition, 0);
	}

	/** The user signs in and opens course 2001's videos of learn type 18, the second one's at the address. */
	static ViewVideoAct1 openVideos(String code) throws Exception {
		loadUser();
		Backend.load(String.format(VIDEOS, code));
		return openFromCourseTab(signedIn(), R.id.course_video_18);
	}

	/** A user who bought no course of the exam opens the videos of its first course. */
	static ViewVideoAct1 openNotOwned() throws Exception {
		loadUser();
		Backend.load(String.format(VIDEOS, V7002));
		// A second user, 1002, with the same password and no purchases, so the videos of course
		// 2001 are not theirs.
		Backend.load("{\"users\":[{\"uid\":\"1002\",\"username\":\"13900000009\",\"mobile\":\"13900000009\",\"password\":\""
				+ PASSWORD + "\",\"nickname\":\"小李\",\"project\":\"消防\"}]}");
		ViewVideoAct1 act = openFromCourseTab(signedIn(nextStarted(typeAndLogin("13900000009", PASSWORD), MainAct.class)),
				R.id.course_video_18);
		// Waits for the first video to load so callers start from a screen that is already
		// playing.
		waitFor(() -> "http://media.example/v/7001.mp4".equals(player(act).getUrl()));
		return act;
	}

	@Test
	public void playsTheFirstVideoThenTheUnitPicked() throws Exception {
		ViewVideoAct1 act = openVideos(V7002);
		waitFor(() -> "http://media.example/v/7001.mp4".equals(player(act).getUrl()));
		assertEquals("燃烧条件", player(act).getTitle());
		clickChild(act, 2);
		waitFor(() -> "http://media.example/v/7002.mp4".equals(player(act).getUrl()));
		assertEquals("燃烧类型", player(act).getTitle());
		assertTrue(player(act).isPlaying());
	}

	@Test
	public void aVideoOfACourseNotBoughtOffersToBuyIt() throws Exception {
		ViewVideoAct1 act = openNotOwned();
		// Tapping the second video of an unbought course leaves the first video in the player and
		// offers the purchase instead.
		clickChild(act, 2);
		assertEquals("http://media.example/v/7001.mp4", player(act).getUrl());
		clickDialog("你尚未购买此课程，是否立即购买", DialogInterface.BUTTON_POSITIVE);
		nextStarted(act, PackageListAct.class);
		MainAct.selectedExam = null; // with no exam selected, buying still opens the courses
		clickChild(act, 2);
		clickDialog("你尚未购买此课程，是否立即购买", DialogInterface.BUTTON_POSITIVE);
		nextStarted(act, PackageListAct.class);

		// the course gives another point free than the first one shown: that one is refused once, and offered once
		Backend.load("{\"kpnodes\":[{\"nodeid\":\"71\",\"courseid\":\"2001\",\"parent\":\"\",\"title\":\"燃烧基础\"},"
				+ "{\"nodeid\":\"72\",\"courseid\":\"2001\",\"parent\":\"71\",\"title\":\"燃烧条件\"},"
				+ "{\"nodeid\":\"73\",\"courseid\":\"2001\",\"parent\":\"71\",\"title\":\"燃烧产物\"}],"
				+ "\"kpvideos\":[{\"kpid\":\"7301\",\"nodeid\":\"73\",\"courseid\":\"2001\",\"desc\":\"烟气\",\"videocode\":\"http://media.example/v/7301.mp4\"},"
				+ "{\"kpid\":\"7201\",\"nodeid\":\"72\",\"courseid\":\"2001\",\"desc\":\"燃烧三要素\",\"videocode\":\"http://media.example/v/7201.mp4\"}]}");
		// The dialog record is cleared so the count below includes only the dialogs of the screen
		// built next.
		ShadowDialog.reset();
		// A copy of the same intent with LearnType 14 opens the knowledge-point tree mode for the
		// course.
		Robolectric.buildActivity(ViewVideoAct1.class, new Intent(act.getIntent()).putExtra("LearnType", "14")).setup();
		// A fixed second of waiting lets the asynchronous loads finish. Then exactly one purchase
		// offer must have been shown, not one per point.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "你尚未购买此课程，是否立即购买".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}

	@Test
	public void treeModePlaysTheFirstPointThenAPointOfTheChapterPicked() throws Exception {
		loadUser();
		MainAct main = signedIn();
		Backend.load("{\"kpnodes\":[{\"nodeid\":\"71\",\"courseid\":\"2001\",\"parent\":\"\",\"title\":\"燃烧基础\"},"
				+ "{\"nodeid\":\"72\",\"courseid\":\"2001\",\"parent\":\"71\",\"title\":\"燃烧条件\"},"
				+ "{\"nodeid\":\"73\",\"courseid\":\"2001\",\"parent\":\"\",\"title\":\"建筑防火\"},"
				+ "{\"nodeid\":\"74\",\"courseid\":\"2001\",\"parent\":\"73\",\"title\":\"防火分区\"}]}");
		ShadowDialog.reset();
		openFromCourseTab(main, R.id.course_video_14); // no point yet: the chapters and the first node's points are asked for once
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		// Two dialogs were shown during the loading, and the latest one is no longer showing.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Backend.load("{\"kpvideos\":[{\"kpid\":\"7201\",\"nodeid\":\"72\",\"courseid\":\"2001\",\"desc\":\"燃烧三要素\",\"videocode\":\"http://media.example/v/7201.mp4\"},"
				+ "{\"kpid\":\"7401\",\"nodeid\":\"74\",\"courseid\":\"2001\",\"desc\":\"防火分区划分\",\"videocode\":\"http://media.example/v/7401.mp4\"}]}");
		// Now that points exist, reopening plays the first point, 7201 under node 72, which sits
		// in the first chapter.
		ViewVideoAct1 act = openFromCourseTab(main, R.id.course_video_14);
		waitFor(() -> "http://media.example/v/7201.mp4".equals(player(act).getUrl()));
		assertEquals("燃烧三要素", player(act).getTitle());
		act.findViewById(R.id.layoutUnit_video_view).performClick();
		// The chapter chooser is a popup whose content is a ListView. Row 1 is the second chapter,
		// node 73.
		android.widget.ListView chapters = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		chapters.performItemClick(null, 1, 1); // shows the chapter's nodes; a point plays when tapped
		TagListView nodes = (TagListView) act.findViewById(R.id.expandLayout_video_view);
		// After the chapter is picked, group 0 becomes its node 74, so child position 1 is point
		// 7401.
		waitFor(() -> "74".equals(((cn.selvenor.domain.Chapter) nodes.getExpandableListAdapter().getGroup(0)).getNodeId()));
		clickChild(act, 1);
		waitFor(() -> "http://media.example/v/7401.mp4".equals(player(act).getUrl()));
		assertEquals("防火分区划分", player(act).getTitle());
	}

	@Test
	public void sharesDownloadsAndOpensTheHistory() throws Exception {
		String file = "http://media.example/stub/rows?table=videos";
		// Allowing downloads off WiFi is needed here; without it the download is refused, as the
		// next test shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("nowifidownload", true).commit();
		ViewVideoAct1 act = openVideos(file);
		waitFor(() -> player(act).getUrl() != null); // the list has loaded
		// A second screen is opened and destroyed to check that a download finishing later does
		// not change the icon of a closed screen.
		ActivityController<ViewVideoAct1> left = Robolectric.buildActivity(ViewVideoAct1.class, act.getIntent()).setup();
		waitFor(() -> player(left.get()).getUrl() != null);
		left.pause().stop().destroy(); // videos opened and closed again
		Drawable leftIcon = ((ImageView) left.get().findViewById(R.id.act_video_download)).getDrawable();
		clickChild(act, 2);
		waitFor(() -> file.equals(player(act).getUrl()));

		act.findViewById(R.id.act_video_share).performClick();
		// The share click starts a chooser, and the actual share intent travels in its
		// EXTRA_INTENT. Its text carries the course, the type, the video id as kpid, and the
		// title.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("[考前串讲]") && text.contains("cid=2001&type=18&kpid=7002&title=燃烧类型"));

		ImageView download = (ImageView) act.findViewById(R.id.act_video_download);
		Drawable icon = download.getDrawable();
		download.performClick();
		// Finishing the download both records the file and swaps the download icon.
		waitFor(() -> DownloadUtil.isDownloaded(act, file) && download.getDrawable() != icon);
		assertSame(leftIcon, ((ImageView) left.get().findViewById(R.id.act_video_download)).getDrawable()); // the screen left shows no more
	}

	@Test
	public void offWifiDownloadsWaitForTheSetting() throws Exception {
		ViewVideoAct1 act = openVideos(V7002);
		waitFor(() -> player(act).getUrl() != null);
		act.findViewById(R.id.act_video_download).performClick();
		// Without the WiFi setting, the download is refused with a toast and no file is recorded.
		waitForToast("当前不是WiFi网络，请在设置中允许非WiFi下载");
		assertFalse(DownloadUtil.isDownloaded(act, player(act).getUrl()));
	}

	@Test
	public void fullscreenHidesTheListAndBackLeavesItFirst() throws Exception {
		ViewVideoAct1 act = openVideos(V7002);
		VitamioMediaController controller = (VitamioMediaController) act.findViewById(R.id.act_video_alivc_controller);
		// The fullscreen control is found by its label among the controller's children.
		clickText(controller, "全屏");
		assertEquals(View.GONE, act.findViewById(R.id.act_video_bottom_layout).getVisibility());
		// The first back leaves fullscreen and brings the list back without finishing. Only the
		// second back finishes the screen.
		act.onBackPressed();
		assertEquals(View.VISIBLE, act.findViewById(R.id.act_video_bottom_layout).getVisibility());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void theStudyHistoryListsTheWatchedVideosCourseAndTime() throws Exception {
		ViewVideoAct1 act = openVideos(V7002);
		// Sleeping just over a second makes the recorded watch time at least one second.
		Thread.sleep(1100); // a second of watching
		act.findViewById(R.id.act_video_history).performClick();
		Intent history = nextStarted(act, StudyHistoryAct.class);
		assertTrue(history.getBooleanExtra("showVideoHistory", false));
		// onPause is called by hand because the history screen does not really cover the player
		// here. Pausing is what stores the studytime row.
		act.onPause(); // the history covers the player
		waitFor(() -> rows("studytime").contains("\"type\":\"18\""));
		StudyHistoryAct shown = Robolectric.buildActivity(StudyHistoryAct.class, history).setup().get();
		android.widget.ListView list = (android.widget.ListView) shown.findViewById(R.id.act_study_history_list);
		waitFor(() -> list.getCount() == 1);
		java.util.Map<?, ?> row = (java.util.Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("技术实务 · 考前串讲", row.get("what"));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The "when" text is the seconds watched, with no leading zero and at least 1, then a
		// full-width space, then today's date.
		assertTrue(String.valueOf(row.get("when")), String.valueOf(row.get("when")).matches("学习[1-9]\\d*秒　" + today));
	}

	/**
	 * Checks only the group's direct children and clicks the first one whose text matches exactly.
	 * The test fails if no child matches.
	 */
	static void clickText(android.view.ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail("no " + text);
	}
}
