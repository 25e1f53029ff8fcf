package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.main.MainAct;
import cn.selvenor.question.QuestionAct;
import cn.selvenor.question.ReportAct;
import cn.selvenor.question.SelectUnitAct;
import cn.selvenor.question.SolutionAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Unit practice in the old engine: course tab, unit list, answering, hand-in, report, explanations. */
public class PracticeTest extends AppTest {

	static final String QUESTIONS = "\"questions\":[{\"qid\":\"q1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,"
			+ "\"enginemode\":1,\"stem\":\"题一\",\"options\":[\"甲\",\"乙\"],\"optionids\":[\"a1\",\"a2\"],\"answer\":\"a1\","
			+ "\"explanation\":\"因为甲\",\"knowpoint\":\"燃烧\",\"knowpointcode\":\"K1\"},"
			+ "{\"qid\":\"q2\",\"courseid\":\"2001\",\"unitid\":\"11\",\"quetype\":1,\"enginemode\":1,\"stem\":\"题二\","
			+ "\"options\":[\"丙\",\"丁\"],\"optionids\":[\"b1\",\"b2\"],\"answer\":\"b2\",\"explanation\":\"因为丁\"}]";

	/** Signs in, opens MainAct and returns the intent that the course tab's button starts. */
	static Intent fromCourseTab(int button, Class<?> screen) throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class, signIn(PASSWORD)).setup().get();
		waitFor(() -> App.getInstance().currentCourse != null);
		ShadowLooper.idleMainLooper();
		main.findViewById(button).performClick();
		return nextStarted(main, screen);
	}

	static QuestionAct openUnit() throws Exception {
		loadUser();
		Backend.load("{\"units\":[{\"id\":11,\"courseid\":\"2001\",\"title\":\"第一单元\"},"
				+ "{\"id\":12,\"courseid\":\"2001\",\"title\":\"第二单元\"}]," + QUESTIONS + "}");
		SelectUnitAct units = Robolectric.buildActivity(SelectUnitAct.class,
				fromCourseTab(R.id.course_unit_practice, SelectUnitAct.class)).setup().get();
		ListView list = (ListView) units.findViewById(R.id.list_unit);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(units, QuestionAct.class);
		assertEquals("2", intent.getStringExtra("learnType"));
		assertEquals(11, (int) App.getInstance().currentUnit.getUnitid());
		return Robolectric.buildActivity(QuestionAct.class, intent).setup().get();
	}

	static void answer(QuestionAct act, int option) {
		ShadowLooper.idleMainLooper();
		LinearLayout options = (LinearLayout) act.findViewById(R.id.question_options);
		((CheckBox) options.getChildAt(option)).setChecked(true);
		act.findViewById(R.id.question_submit).performClick();
	}

	@Test
	public void answersAUnitHandsItInAndShowsTheReport() throws Exception {
		QuestionAct act = openUnit();
		answer(act, 1);
		waitFor(() -> {
			try {
				return Backend.rows("answers").contains("\"useranswer\":\"a2\"");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(Backend.rows("answers").contains("\"isright\":2"));
		assertTrue(Backend.rows("wrongbook").contains("q1"));
		assertTrue(((TextView) act.findViewById(R.id.explain_text)).getText().toString().contains("因为甲"));

		App.getInstance().confirmOnExit = true;
		act.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent report = nextStarted(act, ReportAct.class);
		waitFor(() -> {
			try {
				return Backend.rows("papers").contains("\"state\":1");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		ReportAct reportAct = Robolectric.buildActivity(ReportAct.class, report).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		waitFor(() -> counts.getText().toString().equals("答对0道 错误1道"));
		assertEquals("第一单元", ((TextView) reportAct.findViewById(R.id.unit_name)).getText().toString());

		reportAct.findViewById(R.id.view_error_explain).performClick();
		Intent solution = shadowOf(reportAct).getNextStartedActivity();
		assertEquals(SolutionAct.class.getName(), solution.getComponent().getClassName());
		assertEquals("[0]", solution.getIntegerArrayListExtra("indexs").toString());

		// the other unit is offered next; picking it returns its position to the unit list
		ListView next = (ListView) reportAct.findViewById(R.id.listView_activity_question_report);
		assertEquals(1, next.getAdapter().getCount());
		next.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(reportAct).getResultIntent().getIntExtra("pos", -1));
	}

	@Test
	public void firstBackInTheAppLeavesWithoutAsking() throws Exception {
		QuestionAct act = openUnit();
		App.getInstance().confirmOnExit = false;
		act.onBackPressed();
		assertTrue(act.isFinishing());
		assertTrue(App.getInstance().confirmOnExit);
	}

	@Test
	public void explanationsCollectTheQuestion() throws Exception {
		QuestionAct act = openUnit();
		answer(act, 0);
		waitFor(() -> "1".equals(App.getInstance().testPaper.getQuestionList().get(0).isRight()));
		Intent intent = new Intent(act, SolutionAct.class).putExtra("learnType", "2").putExtra("fromLearnType", "2");
		SolutionAct solution = Robolectric.buildActivity(SolutionAct.class, intent).setup().get();
		solution.findViewById(R.id.question_bar_collect).performClick();
		waitForToast("收藏试题成功");
		assertTrue(Backend.rows("collects").contains("\"qid\":\"q1\""));
	}
}
