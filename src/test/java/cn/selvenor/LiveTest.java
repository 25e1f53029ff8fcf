/*
 * Drives the live-course screens end to end under Robolectric. Each test loads Backend with JSON
 * rows built by live() and its helpers, reaches PublicCourseLive through MainAct, and then checks
 * three things: which URL the VitamioVideoView gets, what the next-live notice counts down to, and
 * which extras the started ChatRoomAct, LiveHomeAct or PackageListAct intent carries.
 * afternoonLive() and assertCountsDownToAfternoon() share the SOON date and the 12:30 start, so
 * they must change together. Every test calls loadUser() before loading its own rows and before
 * any screen opens.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import backend.Backend;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.LiveCourse;
import cn.selvenor.domain.ReplayCourse;
import cn.selvenor.main.MainAct;
import cn.selvenor.pc.PackageListAct;
import cn.selvenor.question.ChatRoomAct;
import cn.selvenor.question.LiveHomeAct;
import cn.selvenor.question.PublicCourseLive;
import cn.selvenor.vitamio.VitamioVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** PublicCourseLive (public lives, the exam's live courses) and LiveHomeAct (a course's lives). */
public class LiveTest extends AppTest {

	/**
	 * Both dates are formatted once, when the class loads. SOON adds three days of milliseconds (3
	 * × 86,400,000 = 259,200,000), so a live dated SOON lies ahead. A live dated TODAY with
	 * live()'s 00:00–23:59 window is current while the test runs that day.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
			SOON = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L));

	/** A live of the course or category: kind, course, title, channel, date, replay code, extra JSON. */
	static String live(String kind, String course, String title, String channel, String date, String code, String extra) {
		// Builds the JSON by plain concatenation with no escaping, so arguments must hold no
		// quotes or backslashes. categoryid is fixed at 1210, the category openFromLiveTab checks.
		// chatroomid is "r" plus the channel, so channel p1 gives rp1, which the replay test reads
		// back. extra is spliced in right after videocode, so it must be empty or begin with a
		// comma.
		return "{\"kind\":\"" + kind + "\",\"courseid\":\"" + course + "\",\"categoryid\":\"1210\",\"termid\":\"\",\"chapter\":\"第一阶段\",\"title\":\""
				+ title + "\",\"channelnumber\":\"" + channel + "\",\"chatroomid\":\"r" + channel + "\",\"date\":\"" + date
				+ "\",\"starttime\":\"00:00\",\"endtime\":\"23:59\",\"videocode\":\"" + code + "\"" + extra + "}";
	}

	/**
	 * Starts with a comma to fit live()'s extra slot and leaves the liveaddress string open.
	 * Callers must append the stream name and a closing quote, as in NOW_LIVE + "p3\"", which
	 * gives an address ending in /live/p3.
	 */
	static final String NOW_LIVE = ",\"aly_appname\":\"a\",\"aly_domain\":\"d\",\"aly_streamname\":\"s\",\"liveaddress\":\"rtmp://media.example/live/";

	/** A live of the course three days ahead, starting at 12:30. */
	static String afternoonLive(String kind, String title) {
		// Changes the start time by literal replacement, which works only while live() emits
		// starttime exactly as 00:00. The live belongs to course 2001 on channel n1 and has no
		// video code, and the tests expect it as the upcoming notice rather than as a replay.
		return live(kind, "2001", title, "n1", SOON, "", "").replace("\"starttime\":\"00:00\"", "\"starttime\":\"12:30\"");
	}

	/** Checks that the notice counts down to SOON 12:30, within a minute. */
	static void assertCountsDownToAfternoon(View notice) throws Exception {
		TextView time = (TextView) notice.findViewById(R.id.live_or_next_notice_time);
		waitFor(() -> time.getText().toString().startsWith("倒计时："));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("倒计时：(\\d+)天 (\\d+)时 (\\d+)分 (\\d+)秒")
				.matcher(time.getText().toString());
		assertTrue(time.getText().toString(), m.matches());
		// Turns the shown days, hours, minutes and seconds into seconds. For 2, 23, 10 and 5:
		// 2×24+23 = 71 hours, 71×60+10 = 4,270 minutes, 4,270×60+5 = 256,205 seconds.
		long shown = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
				+ Long.parseLong(m.group(4));
		// Seconds from now to 12:30 on SOON, parsed in the JVM's default time zone. The
		// under-60-second margin absorbs the delay between the screen writing its text and this
		// line running.
		long left = (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(SOON + " 12:30").getTime() - System.currentTimeMillis()) / 1000;
		assertTrue(time.getText().toString(), Math.abs(left - shown) < 60);
	}

	/** Waits for the notice's countdown, leaves the screen and checks that the countdown stops with it. */
	static void assertCountdownStopsOnLeaving(ActivityController<?> screen, int noticeId) {
		TextView time = (TextView) screen.get().findViewById(noticeId).findViewById(R.id.live_or_next_notice_time);
		waitFor(() -> time.getText().toString().startsWith("倒计时："));
		// Runs the full teardown, so the activity's own pause, stop or destroy handling is what
		// must cancel the countdown.
		screen.pause().stop().destroy();
		// Clearing the text after destroy makes any later tick visible. A countdown that survived
		// would write its text back during the two idled seconds, and the empty-string check would
		// fail.
		time.setText("");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("", time.getText().toString());
	}

	static VitamioVideoView player(android.app.Activity act, int id) {
		return (VitamioVideoView) act.findViewById(id);
	}

	/** Opens MainAct's live tab and its public-course entry. */
	static PublicCourseLive openFromLiveTab() throws Exception {
		MainAct main = signedIn();
		main.findViewById(R.id.main_livebar).performClick();
		// The live tab's fragment exists only after the main looper is idled, and the
		// public-course entry lives inside that fragment.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		main.findViewById(R.id.fragment_live_public_course).performClick();
		Intent intent = nextStarted(main, PublicCourseLive.class);
		// The intent must carry a serializable PublicCourse of category 1210, the category every
		// live() row uses. The screen is then built from that same intent, and setup() takes it
		// through create, start and resume.
		assertEquals("1210", ((cn.selvenor.domain.PublicCourse) intent.getSerializableExtra("publicCourse")).getCategoryid());
		return Robolectric.buildActivity(PublicCourseLive.class, intent).setup().get();
	}

	/** Taps the catalogue's course at the index once the list is filled. */
	static void pickCourse(PublicCourseLive act, int index) {
		ListView list = (ListView) act.findViewById(R.id.act_video_public_course_live_listview_ad);
		// The catalogue fills after its load, so this waits until the adapter holds more than
		// index rows. The click then passes a null view with both position and id set to the
		// index.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index);
		list.performItemClick(null, index, index);
	}

	/**
	 * Builds the LiveHomeAct that the catalogue's last pick started, so pickCourse must have just
	 * been called on pcl.
	 */
	static LiveHomeAct openLiveHome(PublicCourseLive pcl) {
		return Robolectric.buildActivity(LiveHomeAct.class, nextStarted(pcl, LiveHomeAct.class)).setup().get();
	}

	/**
	 * Loads two public lives. The past one has a video code and becomes the replay the player
	 * opens; the afternoon one fills the next-live notice. Tapping the first replay must start the
	 * chat room in replay mode with that replay's chat room. Picking the first catalogue course
	 * must open LiveHomeAct for 2001 without needCheckFree, unlike the trial test, whose enrolment
	 * grants free views.
	 */
	@Test
	public void publicCourseOfTheExamPlaysAReplayAndListsTheExamsLiveCourses() throws Exception {
		loadUser();
		Backend.load("{\"lives\":[" + live("public", "2001", "备考规划", "p1", "2024-02-01", "http://media.example/r/p1.mp4", "")
				+ "," + afternoonLive("public", "新大纲解读") + "]}");
		PublicCourseLive act = openFromLiveTab();
		waitFor(() -> "http://media.example/r/p1.mp4".equals(player(act, R.id.act_video_public_course_live_video_view).getUrl()));
		View next = act.findViewById(R.id.act_video_public_course_next_notice);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals("[直播预告]新大纲解读", ((TextView) next.findViewById(R.id.live_or_next_notice_title)).getText().toString());
		assertCountsDownToAfternoon(next);

		ListView replays = (ListView) act.findViewById(R.id.act_video_public_course_live_listview);
		replays.performItemClick(null, 0, 0);
		Intent chat = nextStarted(act, ChatRoomAct.class);
		assertTrue(chat.getBooleanExtra("isReplay", false));
		// LearnType is compared as a string. A public replay expects 25, while a course replay in
		// courseLivesListLessonsTermsAndTeacher expects 26.
		assertEquals("25", chat.getStringExtra("LearnType"));
		assertEquals("rp1", ((ReplayCourse) chat.getSerializableExtra("data")).getChatroomid());

		pickCourse(act, 0);
		Intent home = nextStarted(act, LiveHomeAct.class);
		assertEquals(2001, ((Course) home.getSerializableExtra("course")).getCourseId());
		assertFalse(home.hasExtra("needCheckFree"));
	}

	/**
	 * The live is dated TODAY with live()'s whole-day window plus NOW_LIVE's stream fields, so it
	 * is current. The player therefore gets its live address instead of a video code, and the
	 * notice row opens the chat room with isReplay false and a LiveCourse carrying that address.
	 */
	@Test
	public void aLiveNowPlaysAndItsNoticeOpensTheChatRoom() throws Exception {
		loadUser();
		Backend.load("{\"lives\":[" + live("public", "2001", "直播答疑", "p3", TODAY, "", NOW_LIVE + "p3\"") + "]}");
		PublicCourseLive act = openFromLiveTab();
		waitFor(() -> "rtmp://media.example/live/p3".equals(player(act, R.id.act_video_public_course_live_video_view).getUrl()));
		act.findViewById(R.id.act_video_public_course_live_item).performClick();
		Intent chat = nextStarted(act, ChatRoomAct.class);
		assertFalse(chat.getBooleanExtra("isReplay", true));
		assertEquals("rtmp://media.example/live/p3", ((LiveCourse) chat.getSerializableExtra("data")).getLiveAddress());
	}

	/**
	 * Opened from the course tab, the screen lists only replays of the current course. Of the
	 * three lives, the 2002 one belongs to another course and the afternoon one has no video code,
	 * which leaves one row. The countdown must then stop when the screen goes.
	 */
	@Test
	public void courseTabOpensThePublicLiveOfTheCurrentCourse() throws Exception {
		loadUser();
		Backend.load("{\"lives\":[" + live("public", "2001", "备考规划", "p1", "2024-02-01", "http://media.example/r/p1.mp4", "")
				+ "," + live("public", "2002", "其他课", "p9", "2024-02-01", "http://media.example/r/p9.mp4", "")
				+ "," + afternoonLive("public", "新大纲解读") + "]}");
		MainAct main = signedIn();
		main.findViewById(R.id.course_public_live).performClick();
		ActivityController<PublicCourseLive> screen = Robolectric.buildActivity(PublicCourseLive.class, nextStarted(main, PublicCourseLive.class)).setup();
		PublicCourseLive act = screen.get();
		waitFor(() -> "http://media.example/r/p1.mp4".equals(player(act, R.id.act_video_public_course_live_video_view).getUrl()));
		ListView replays = (ListView) act.findViewById(R.id.act_video_public_course_live_listview);
		assertEquals(1, replays.getAdapter().getCount());
		assertCountdownStopsOnLeaving(screen, R.id.act_video_public_course_next_notice);
	}

	/**
	 * Adds course 2003 with no enrolment and one formal live each for 2001, 2002 and 2003. The
	 * second catalogue row must raise the expired-course dialog, which is dismissed with its
	 * negative button. The third row must give only a toast, and neither pick may start an
	 * activity.
	 */
	@Test
	public void expiredOrNotOpenedCoursesDoNotOpenTheirLives() throws Exception {
		loadUser();
		Backend.load("{\"courses\":[{\"id\":2003,\"categoryid\":\"1210\",\"title\":\"综合能力\"}],\"lives\":["
				+ live("formal", "2001", "a", "f1", "2024-02-01", "", "") + "," + live("formal", "2002", "b", "f2", "2024-02-01", "", "")
				+ "," + live("formal", "2003", "c", "f3", "2024-02-01", "", "") + "]}");
		PublicCourseLive act = openFromLiveTab();
		pickCourse(act, 1);
		clickDialog("您的课程已过期！", DialogInterface.BUTTON_NEGATIVE);
		pickCourse(act, 2);
		waitForToast("该课程暂未开通此模块");
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/**
	 * Loads three formal lives of course 2001: a replay, the afternoon one for the notice, and a
	 * hand-written one tied to term 8001 for the past-lessons tab. The term and teacher rows must
	 * bring the tab count to three and fill in the teacher's name.
	 */
	@Test
	public void courseLivesListLessonsTermsAndTeacher() throws Exception {
		loadUser();
		Backend.load("{\"lives\":[" + live("formal", "2001", "燃烧基础精讲", "f1", "2024-03-01", "http://media.example/r/f1.mp4", "")
				+ "," + afternoonLive("formal", "消防设施") + ",{\"kind\":\"formal\",\"courseid\":\"2001\",\"termid\":\"8001\",\"chapter\":\"往期回放\",\"title\":\"考前串讲\",\"channelnumber\":\"f3\","
				+ "\"videocode\":\"http://media.example/r/f3.mp4\",\"date\":\"2023-10-20\",\"starttime\":\"19:00\",\"endtime\":\"21:00\",\"chatroomid\":\"rf3\"}],"
				+ "\"terms\":[{\"id\":8001,\"courseid\":\"2001\",\"title\":\"2023年第二期\",\"subtitle\":\"考前冲刺\"}],"
				+ "\"teachers\":[{\"courseid\":\"2001\",\"icon\":\"http://media.example/t.png\",\"truename\":\"李老师\",\"jieshao\":\"十年辅导经验。\"}]}");
		ActivityController<LiveHomeAct> screen = Robolectric.buildActivity(LiveHomeAct.class, nextStarted(pickAndWait(), LiveHomeAct.class)).setup();
		LiveHomeAct home = screen.get();
		waitFor(() -> "http://media.example/r/f1.mp4".equals(player(home, R.id.act_live_home_alivc_video_view).getUrl()));
		TabLayout tabs = (TabLayout) home.findViewById(R.id.act_live_home_tablayout);
		waitFor(() -> tabs.getTabCount() == 3);
		assertEquals("李老师", ((TextView) home.findViewById(R.id.act_live_home_teacher_name)).getText().toString());
		assertCountsDownToAfternoon(home.findViewById(R.id.act_live_home_next_notice));
		tabs.getTabAt(2).select();
		assertEquals("往期课程", tabs.getTabAt(2).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.act_live_home_past_lesson_display).getVisibility());
		ExpandableListView past = (ExpandableListView) home.findViewById(R.id.act_live_home_past_lesson_listview);
		waitFor(() -> past.getExpandableListAdapter().getGroupCount() == 1);
		// Flat position 1 is the row right after term 8001's group header at position 0, which is
		// the past lesson, so the tap opens its chat room rf3.
		past.performItemClick(null, 1, 0);
		Intent chat = nextStarted(home, ChatRoomAct.class);
		assertEquals("26", chat.getStringExtra("LearnType"));
		assertEquals("rf3", ((ReplayCourse) chat.getSerializableExtra("data")).getChatroomid());
		assertCountdownStopsOnLeaving(screen, R.id.act_live_home_next_notice);
	}

	/**
	 * Opens the catalogue and picks its first course, then returns the catalogue activity, whose
	 * next started intent is the LiveHomeAct.
	 */
	private static PublicCourseLive pickAndWait() throws Exception {
		PublicCourseLive act = openFromLiveTab();
		pickCourse(act, 0);
		return act;
	}

	/**
	 * The enrolment gives user 1001 two free views of course 2003. Each round opens a fresh
	 * LiveHomeAct, which must carry needCheckFree, taps the first lesson and confirms the dialog.
	 * The expected dialog texts are checked in order. Only the last one, the text containing 用完,
	 * leads to PackageListAct; the others lead to ChatRoomAct.
	 */
	@Test
	public void aTrialUserWatchesWhileFreeViewsLastThenIsOfferedTheCourse() throws Exception {
		loadUser();
		Backend.load("{\"courses\":[{\"id\":2003,\"categoryid\":\"1210\",\"title\":\"综合能力\"}],\"lives\":["
				+ live("formal", "2003", "燃烧基础精讲", "f1", "2024-03-01", "http://media.example/r/f1.mp4", "")
				+ "],\"enrolments\":[{\"uid\":\"1001\",\"courseid\":\"2003\",\"m26\":\"2\",\"freetimes\":2}]}");
		PublicCourseLive act = openFromLiveTab();
		for (String answer : new String[] { "您还可以免费观看2次", "您还可以免费观看1次", "您的免费观看次数已用完，请购买课程" }) {
			pickCourse(act, 0);
			LiveHomeAct home = openLiveHome(act);
			assertTrue(home.getIntent().getBooleanExtra("needCheckFree", false));
			ExpandableListView lessons = (ExpandableListView) home.findViewById(R.id.act_live_home_live_lesson_listview);
			waitFor(() -> lessons.getExpandableListAdapter().getGroupCount() == 1);
			waitFor(() -> { // until the free-view check has answered, a tap only says it is missing
				// Resetting before each tap means the null check sees only this tap's toast. A tap
				// that raises no toast is taken to mean the check has answered, and its dialog is
				// expected next.
				org.robolectric.shadows.ShadowToast.reset();
				lessons.performItemClick(null, 1, 0);
				return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null;
			});
			clickDialog(answer, DialogInterface.BUTTON_POSITIVE);
			nextStarted(home, answer.contains("用完") ? PackageListAct.class : ChatRoomAct.class);
		}
	}
}
