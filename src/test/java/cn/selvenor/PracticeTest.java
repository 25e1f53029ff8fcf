/*
 * Drives unit practice through Robolectric against Backend, whose rows are seeded with
 * Backend.load and checked with Backend.rows or rowsContain. The helpers build on each other.
 * loadUnits seeds the data. unitList opens the course tab's entry and waits until the unit list is
 * filled. openUnit clicks a row and builds QuestionAct from the intent that click started. Tests
 * also set shared App fields (testPaper, currentTestPaper, currentCourse, confirmOnExit) before
 * building a screen, because the screens read them on creation. waitFor is used wherever a result,
 * such as a saved row, a label or a toast, arrives after the triggering call returns.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import adapter.QuestionPagerAdapter;

import backend.Backend;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.main.MainAct;
import cn.selvenor.question.QuestionAct;
import cn.selvenor.question.ReportAct;
import cn.selvenor.question.ScoreSubjectAct;
import cn.selvenor.question.SelectUnitAct;
import cn.selvenor.question.SolutionAct;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Unit practice in the old engine: answering a unit, the next unit, the wrong-question book, membership, leaving, self-scoring, hand-in, report, explanations. */
public class PracticeTest extends AppTest {

	/**
	 * Only a fragment of JSON, spliced into a full object by loadUnits. It holds two single-choice
	 * questions of unit 11. q1's answer is a1, its first option, so ticking option 1 (a2) is
	 * wrong. q2's answer is b2, its second option. Only q1 carries knowledge-point fields.
	 */
	static final String QUESTIONS = "\"questions\":[{\"qid\":\"q1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,"
			+ "\"enginemode\":1,\"stem\":\"题一\",\"options\":[\"甲\",\"乙\"],\"optionids\":[\"a1\",\"a2\"],\"answer\":\"a1\","
			+ "\"explanation\":\"因为甲\",\"knowpoint\":\"燃烧\",\"knowpointcode\":\"K1\"},"
			+ "{\"qid\":\"q2\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,\"enginemode\":1,\"stem\":\"题二\","
			+ "\"options\":[\"丙\",\"丁\"],\"optionids\":[\"b1\",\"b2\"],\"answer\":\"b2\",\"explanation\":\"因为丁\"}]";

	/** The stand-in's paper of the unit and learn type for the signed-in user, as the paper load sends it. */
	static JSONObject paper(String unitid, String type) throws Exception {
		// Needs a user already signed in, because the session id is read from App's current user.
		return new JSONObject(Backend.call("/App/loadpaper/loadinit_v3.2.ashx", "sessionid",
				App.getUser(RuntimeEnvironment.getApplication()).getSessionid(), "courseid", "2001", "unitid", unitid,
				"type", type, "videosource", "aly"));
	}

	/** The screen that the course tab's entry opens. */
	static <T extends Activity> T openEntry(MainAct main, int entry, Class<T> screen) {
		// Runs the work already posted to the main thread, so the entry is clicked on a fully
		// set-up tab.
		ShadowLooper.idleMainLooper();
		main.findViewById(entry).performClick();
		// The intent the click started is replayed into a new activity taken through create, start
		// and resume.
		return Robolectric.buildActivity(screen, nextStarted(main, screen)).setup().get();
	}

	/** The rows of a list once it shows them all. */
	static ListView listed(Activity act, int id, int count) {
		ListView list = (ListView) act.findViewById(id);
		// A wrong expected count is never met, so the test only fails once waitFor gives up.
		waitFor(() -> list.getAdapter().getCount() == count);
		// A ListView creates no row views until it is measured and laid out, so getChildAt would
		// return null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Units 11 and 12 of course 2001, and the questions of unit 11. */
	static void loadUnits() throws Exception {
		loadUser();
		// Later loads add to these rows rather than replace them, which is how tests give unit 11
		// a third question, q3.
		Backend.load("{\"units\":[{\"id\":11,\"courseid\":\"2001\",\"title\":\"第一单元\"},"
				+ "{\"id\":12,\"courseid\":\"2001\",\"title\":\"第二单元\"}]," + QUESTIONS + "}");
	}

	/** The course tab's unit list, showing units 11 and 12. */
	static SelectUnitAct unitList() throws Exception {
		loadUnits();
		return unitList(2);
	}

	/** The course tab's unit list once it shows the stand-in's units. */
	static SelectUnitAct unitList(int units) {
		// signedIn() supplies the main screen whose course tab holds the unit-practice entry.
		SelectUnitAct act = openEntry(signedIn(), R.id.course_unit_practice, SelectUnitAct.class);
		listed(act, R.id.list_unit, units);
		return act;
	}

	/** QuestionAct on the paper of the unit at the position picked in the course tab's unit list. */
	static QuestionAct openUnit(SelectUnitAct units, int position) {
		((ListView) units.findViewById(R.id.list_unit)).performItemClick(null, position, position);
		// position counts from 0, so 0 is unit 11 and 1 is unit 12.
		return Robolectric.buildActivity(QuestionAct.class, nextStarted(units, QuestionAct.class)).setup().get();
	}

	/** QuestionAct on unit 11's paper. */
	static QuestionAct openUnit() throws Exception {
		return openUnit(unitList(), 0);
	}

	/** The view of the page shown in a question or explanation pager. */
	static View shownPage(Activity act, int pagerId) {
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) act.findViewById(pagerId);
		// Idling first lets the pager create the fragment for the current item before its view is
		// read.
		return ((QuestionPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** Ticks the option of the question shown and submits it. */
	static void answer(QuestionAct act, int option) {
		View page = shownPage(act, R.id.view_pager_question);
		((CheckBox) ((LinearLayout) page.findViewById(R.id.question_options)).getChildAt(option)).setChecked(true);
		page.findViewById(R.id.question_submit).performClick();
	}

	/** Leaves the paper with the back dialog's "已经完成"; the report it opens. */
	static Intent finishByBack(QuestionAct act) {
		// Forces the confirmation dialog. With the flag false, back leaves without asking, as
		// backLeavesUnasked shows.
		App.getInstance().confirmOnExit = true;
		act.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextStarted(act, ReportAct.class);
	}

	@Test
	public void answersAUnitHandsItInAndShowsTheReport() throws Exception {
		// Unit 11 ends up with q1, q2 and q3, so the pager has three pages.
		loadUnits();
		Backend.load("{\"questions\":[{\"qid\":\"q3\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,"
				+ "\"enginemode\":1,\"stem\":\"题三\",\"options\":[\"戊\"],\"optionids\":[\"c1\"],\"answer\":\"c1\"}]}");
		QuestionAct act = openUnit(unitList(2), 0);
		// Ticks a2 on q1 while the answer is a1, so this is a wrong answer. It is recorded with
		// isright 2 and the question is added to the wrong-question book.
		answer(act, 1);
		waitFor(() -> rowsContain("answers", "\"useranswer\":\"a2\""));
		assertTrue(Backend.rows("answers").contains("\"isright\":2"));
		assertTrue(Backend.rows("wrongbook").contains("q1"));
		// paged two questions away, the first page's view is made again: it still holds one explanation
		ViewPager pager = (ViewPager) act.findViewById(R.id.view_pager_question);
		// Page 2 lies beyond the pager's neighbours of page 0, so page 0's fragment view is torn
		// down and rebuilt on the way back.
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(0, false);
		View page = shownPage(act, R.id.view_pager_question);
		// The rebuilt view must show the explanation once, not add a second copy.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.lyt_explain)).getChildCount());
		TextView explain = (TextView) page.findViewById(R.id.explain_text);
		assertTrue(explain.getText().toString().contains("因为甲"));
		// The explain button toggles the explanation: the first click hides it and the second
		// shows it again.
		act.findViewById(R.id.question_explain).performClick();
		assertFalse(explain.isShown());
		act.findViewById(R.id.question_explain).performClick();
		assertTrue(explain.isShown());

		Intent report = finishByBack(act);
		// state 1 in the papers table marks the paper as handed in.
		waitFor(() -> rowsContain("papers", "\"state\":1"));
		ReportAct reportAct = Robolectric.buildActivity(ReportAct.class, report).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		// Only q1 was answered, and wrongly, which gives zero right and one wrong.
		waitFor(() -> counts.getText().toString().equals("答对0道 错误1道"));
		assertEquals("第一单元", ((TextView) reportAct.findViewById(R.id.unit_name)).getText().toString());

		reportAct.findViewById(R.id.view_error_explain).performClick();
		Intent solution = shadowOf(reportAct).getNextStartedActivity();
		assertEquals(SolutionAct.class.getName(), solution.getComponent().getClassName());
		// indexs lists the positions of the wrong questions within the paper, and only q1 at
		// position 0 is wrong.
		assertEquals("[0]", solution.getIntegerArrayListExtra("indexs").toString());

		// the other unit is offered next; picking it returns its position to the unit list
		ListView next = (ListView) reportAct.findViewById(R.id.listView_activity_question_report);
		// Only unit 12 is offered, since unit 11 was just finished.
		assertEquals(1, next.getAdapter().getCount());
		next.performItemClick(null, 0, 0);
		// The picked row maps back to unit 12's position, 1, in the unit list.
		assertEquals(1, shadowOf(reportAct).getResultIntent().getIntExtra("pos", -1));
		// The report's result is fed back to QuestionAct, which passes pos on as its own result
		// and closes.
		shadowOf(act).receiveResult(report, Activity.RESULT_OK, shadowOf(reportAct).getResultIntent());
		assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("pos", -1));
		assertTrue(act.isFinishing());
	}

	@Test
	public void courseTabListsTheUnitsOpensThePaperOfTheOnePickedThenTheOnePickedOnTheReport() throws Exception {
		SelectUnitAct units = unitList();
		ListView list = (ListView) units.findViewById(R.id.list_unit);
		// Row 1 shows the second unit's title, which confirms the list was laid out in the order
		// the units were loaded.
		assertEquals("第二单元", ((TextView) list.getChildAt(1).findViewById(R.id.itemTitle)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent practice = nextStarted(units, QuestionAct.class);
		// learnType "2" is what the unit list sends for unit practice.
		assertEquals("2", practice.getStringExtra("learnType"));
		assertEquals(11, (int) App.getInstance().currentUnit.getUnitid());
		assertEquals("q1", App.getInstance().testPaper.getQuestionList().get(0).getqId());
		// Gives unit 12 a question so that the unit picked on the report has a paper to load.
		Backend.load("{\"questions\":[{\"qid\":\"q3\",\"courseid\":\"2001\",\"unitid\":\"12\",\"enginemode\":1}]}");
		// Simulates the report's result: pos 1 makes the unit list load and open unit 12's paper.
		shadowOf(units).receiveResult(practice, Activity.RESULT_OK, new Intent().putExtra("pos", 1));
		nextStarted(units, QuestionAct.class);
		assertEquals(12, (int) App.getInstance().currentUnit.getUnitid());
		assertEquals("q3", App.getInstance().testPaper.getQuestionList().get(0).getqId());
	}

	@Test
	public void wrongBookQuestionIsRemovedAndTheBookClosesWhenEmpty() throws Exception {
		loadUser();
		// Puts q1 in the wrong-question book of user 1001.
		Backend.load("{\"wrongbook\":[{\"uid\":\"1001\",\"qid\":\"q1\"}]}");
		signedIn();
		// Inline paper format: option holds the option texts split by "|", and optionid holds the
		// matching ids split by commas.
		App.getInstance().testPaper = TestPaper.parse(new JSONObject("{\"paperid\":\"w1\",\"kaoqi\":\"\",\"suff\":\"0\","
				+ "\"questionlist\":[{\"qid\":\"q1\",\"stem\":\"题一\",\"option\":\"甲|乙\",\"optionid\":\"a1,a2\"}]}"));
		// learnType "7" opens the paper in wrong-question-book mode.
		QuestionAct act = Robolectric.buildActivity(QuestionAct.class,
				new Intent().putExtra("learnType", "7").putExtra("fromLearnType", "7")).setup().get();
		assertTrue(act.isWrongBookMode());
		// Removing the only question empties the book, which ends the mode and closes the screen.
		act.removeFromWrongBook();
		waitForToast("已经将本题从错题库中移除");
		assertEquals("[]", Backend.rows("wrongbook"));
		assertFalse(act.isWrongBookMode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void practiceClosesWhenTheUserIsNoMemberOfTheCourse() throws Exception {
		loadUnits();
		// Signs in again after loadUnits, so paper() below has a session to send.
		signIn(PASSWORD);
		App.getInstance().testPaper = TestPaper.parse(paper("11", "2"));
		// course 2002: the user's enrolment has expired and no membership is held
		App.getInstance().currentCourse = new Gson().fromJson("{\"courseId\":2002}", Course.class);
		QuestionAct act = Robolectric.buildActivity(QuestionAct.class,
				new Intent().putExtra("learnType", "2").putExtra("fromLearnType", "2")).setup().get();
		// Advances the main looper's clock by a minute so delayed checks posted at creation get
		// their turn.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// The dialog's message must contain "会员". Any earlier dialog without it keeps the wait
		// going.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("会员"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());
	}

	@Test
	public void backLeavesUnaskedTheFirstTimeThenQuittingMidwayAbandonsThePaper() throws Exception {
		SelectUnitAct units = unitList();
		QuestionAct act = openUnit(units, 0);
		// With the flag cleared, back leaves at once and sets the flag, so the next back asks
		// first.
		App.getInstance().confirmOnExit = false;
		act.onBackPressed();
		assertTrue(act.isFinishing());
		assertTrue(App.getInstance().confirmOnExit);

		act = openUnit(units, 0);
		act.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rowsContain("papers", "\"state\":2"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void idleTimeIsCountedByOneThreadWhileThePaperIsShownAndNotWhilePaused() throws Exception {
		SelectUnitAct units = unitList();
		((ListView) units.findViewById(R.id.list_unit)).performItemClick(null, 0, 0);
		org.robolectric.android.controller.ActivityController<QuestionAct> paper = Robolectric
				.buildActivity(QuestionAct.class, nextStarted(units, QuestionAct.class)).setup();
		// A pause followed by a resume must not leave two counting threads running.
		paper.pause().resume();
		QuestionAct act = paper.get();
		// idleSeconds is reset here, so only the time counted from this point on is measured.
		act.idleSeconds = 0;
		long start = System.nanoTime();
		Thread.sleep(1150);
		// One thread counts at most the elapsed time plus 0.23 s of slack. Two threads would count
		// about twice the 1.15 s slept and fail this check.
		assertTrue(act.idleSeconds + " idle seconds", act.idleSeconds <= (System.nanoTime() - start) / 1e9 + 0.23);
		paper.pause();
		// Gives a tick that was already under way time to land before the value is sampled.
		Thread.sleep(300);
		double idle = act.idleSeconds;
		Thread.sleep(500);
		// While paused, the count must not move at all over 0.5 s.
		assertEquals(idle, act.idleSeconds, 0);
	}

	@Test
	public void overlayPastTheLastQuestionHandsInThePaperAndOpensTheReport() throws Exception {
		QuestionAct act = openUnit();
		((ViewPager) act.findViewById(R.id.view_pager_question)).setCurrentItem(1);
		// The second page is the last page of unit 11's two-question paper.
		assertEquals("2/2", ((TextView) act.findViewById(R.id.question_index)).getText().toString());
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 400 to x 50 at y 400. Events come 10 ms apart: DOWN, two MOVEs,
		// then UP. On the last page this drag brings up the hand-in overlay.
		float[] x = { 400, 300, 150, 50 };
		for (int i = 0; i < x.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			act.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x[i], 400, 0));
		}
		ShadowLooper.idleMainLooper();
		act.findViewById(R.id.result_hand_in).performClick();
		nextStarted(act, ReportAct.class);
		// Handing in from the overlay marks the paper as done (state 1), the same as handing in
		// from the back dialog.
		waitFor(() -> rowsContain("papers", "\"state\":1"));
	}

	@Test
	public void reportLoadsTheBranchesOfEachCaseQuestionOntoItsQuestions() throws Exception {
		loadUser();
		// c1 and c2 are case questions (quetype 10). c2a names c2 as its parent, so it is c2's
		// branch.
		Backend.load("{\"questions\":[{\"qid\":\"c1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":10,\"enginemode\":1},"
				+ "{\"qid\":\"c2\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":10,\"enginemode\":1},"
				+ "{\"qid\":\"c2a\",\"parent\":\"c2\",\"quetype\":1,\"enginemode\":1,\"stem\":\"支题\",\"answer\":\"x\"}]}");
		signedIn();
		// the first case question comes with its branches, the second one without
		JSONObject json = paper("11", "2");
		// c1 already has its branch c1a on the paper, and c2 has none.
		json.getJSONArray("questionlist").getJSONObject(0).put("branchque", new org.json.JSONArray("[{\"qid\":\"c1a\"}]"));
		App.getInstance().currentTestPaper = TestPaper.parse(json);
		ReportAct report = Robolectric.buildActivity(ReportAct.class,
				new Intent().putExtra("learnType", "2").putExtra("fromLearnType", "2")).setup().get();
		TextView counts = (TextView) report.findViewById(R.id.lbl_right_error_number);
		java.util.List<cn.selvenor.domain.Question> list = App.getInstance().currentTestPaper.getQuestionList();
		// The counts label and c2's branches are both filled in asynchronously, so the test waits
		// for both.
		waitFor(() -> counts.getText().length() > 0 && list.get(1).getBranchque() != null);
		assertEquals("支题", list.get(1).getBranchque().get(0).getStem());
		// A case question that came with its branches keeps them, rather than being reloaded.
		assertEquals("c1a", list.get(0).getBranchque().get(0).getqId());
	}

	@Test
	public void subjectiveAnswersAreSelfScoredBeforeTheReport() throws Exception {
		loadUser();
		// enginemode 4 is a question answered in free text. fenzhi 2 is its mark. Unit 13 is the
		// only unit, so the list is expected to hold one row.
		Backend.load("{\"units\":[{\"id\":13,\"courseid\":\"2001\"}],\"questions\":[{\"qid\":\"s1\","
				+ "\"courseid\":\"2001\",\"unitid\":\"13\",\"enginemode\":4,\"fenzhi\":2,\"stem\":\"简述\"}]}");
		QuestionAct act = openUnit(unitList(1), 0);
		ShadowLooper.idleMainLooper();
		((EditText) act.findViewById(R.id.question_answer_text)).setText("可燃物");
		act.findViewById(R.id.question_submit).performClick();
		waitFor(() -> rowsContain("answers", "可燃物"));
		App.getInstance().confirmOnExit = true;
		act.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Handing in with an unscored subjective answer goes to ScoreSubjectAct before the report.
		Intent scoring = nextStarted(act, ScoreSubjectAct.class);
		ScoreSubjectAct score = Robolectric.buildActivity(ScoreSubjectAct.class, scoring).setup().get();
		((EditText) score.findViewById(R.id.score_edit_text)).setText("1.5");
		score.findViewById(R.id.score_save).performClick();
		waitFor(score::isFinishing);
		// The self-given score 1.5 is saved on the answer row.
		assertTrue(rowsContain("answers", "\"score\":1.5"));
		// Once scoring returns RESULT_OK, QuestionAct goes on to the report.
		shadowOf(act).receiveResult(scoring, Activity.RESULT_OK, null);
		nextStarted(act, ReportAct.class);
	}

	@Test
	public void reportExplainsTheWrongQuestionsAndCollectsTheOneShown() throws Exception {
		// unitList seeds the units first, so q3 is added to unit 11 afterwards, making three
		// questions.
		SelectUnitAct units = unitList();
		Backend.load("{\"questions\":[{\"qid\":\"q3\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,\"enginemode\":1,"
				+ "\"stem\":\"题三\",\"options\":[\"戊\",\"己\"],\"optionids\":[\"c1\",\"c2\"],\"answer\":\"c1\"}]}");
		QuestionAct act = openUnit(units, 0);
		ViewPager pager = (ViewPager) act.findViewById(R.id.view_pager_question);
		// Pages 1, 2, 0 get options 0, 1, 0 (i/2). On page 1, q2 gets b1, which is wrong. On page
		// 2, q3 gets c2, which is wrong. On page 0, q1 gets a1, which is right.
		for (int i : new int[] { 1, 2, 0 }) {
			pager.setCurrentItem(i);
			answer(act, i / 2);
			String qid = "\"q" + (i + 1) + "\"";
			// Waits until the answer is saved and the pager has settled back on page i, before the
			// next page is set.
			waitFor(() -> rowsContain("answers", qid) && act.currentIndex == i);
		}
		ReportAct report = Robolectric.buildActivity(ReportAct.class, finishByBack(act)).setup().get();
		TextView counts = (TextView) report.findViewById(R.id.lbl_right_error_number);
		waitFor(() -> counts.getText().toString().equals("答对1道 错误2道"));

		report.findViewById(R.id.view_error_explain).performClick();
		SolutionAct solution = Robolectric.buildActivity(SolutionAct.class, nextStarted(report, SolutionAct.class))
				.setup().get();
		TextView explain = (TextView) shownPage(solution, R.id.view_pager_solution).findViewById(R.id.explain_text);
		// The first wrong question is q2, so its explanation is shown first.
		assertEquals("解析：因为丁", explain.getText().toString());
		solution.findViewById(R.id.question_bar_collect).performClick();
		waitForToast("收藏试题成功");
		assertTrue(Backend.rows("collects").contains("\"qid\":\"q2\""));
		// picking a question that is no wrong one in the number grid stays on the question shown
		solution.findViewById(R.id.question_bar_select).performClick();
		ShadowLooper.idleMainLooper();
		((android.widget.GridView) solution.findViewById(R.id.select_grid_view)).performItemClick(null, 0, 0);
		explain = (TextView) shownPage(solution, R.id.view_pager_solution).findViewById(R.id.explain_text);
		assertEquals("解析：因为丁", explain.getText().toString());

		// a question of the grid opens all explanations at that question
		((android.widget.GridView) report.findViewById(R.id.reportGridView)).performItemClick(null, 2, 2);
		// The default true makes a missing extra fail. A question picked from the report grid
		// opens every explanation, not just the wrong ones.
		assertFalse(nextStarted(report, SolutionAct.class).getBooleanExtra("isWrong", true));
	}
}
