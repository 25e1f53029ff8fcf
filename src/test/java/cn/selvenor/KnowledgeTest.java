package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.question.KnowledgeExaminationPointAct;
import cn.selvenor.question.KnowledgePointAct;
import cn.selvenor.question.KnowledgePointUnitAct;
import cn.selvenor.question.KnowledgePointUnitSectionAct;
import cn.selvenor.questionnew.QuestionActNew;
import cn.selvenor.questionnew.QuestionSelectActNew;
import cn.selvenor.questionnew.ReportActNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Knowledge-point practice: chapters, sections, points and mastery, and the chapter test (new engine). */
public class KnowledgeTest extends AppTest {

	static KnowledgePointUnitSectionAct openChapter() throws Exception {
		loadUser();
		Backend.load("{\"knownodes\":[{\"nodeid\":\"11\",\"courseid\":\"2001\",\"parent\":\"\",\"nodename\":\"燃烧\"},"
				+ "{\"nodeid\":\"111\",\"courseid\":\"2001\",\"parent\":\"11\",\"nodename\":\"燃烧条件\"}],"
				+ "\"knowpoints\":[{\"kpid\":\"k1\",\"courseid\":\"2001\",\"nodeid\":\"111\",\"code\":\"K1\",\"desc\":\"三要素\","
				+ "\"intro\":\"简介\",\"content\":\"可燃物、助燃物、点火源\"}]}");
		KnowledgePointUnitAct chapters = Robolectric.buildActivity(KnowledgePointUnitAct.class,
				PracticeTest.fromCourseTab(R.id.course_knowledge_practice, KnowledgePointUnitAct.class)).setup().get();
		ListView list = (ListView) chapters.findViewById(R.id.list_unit);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(chapters, KnowledgePointUnitSectionAct.class);
		return Robolectric.buildActivity(KnowledgePointUnitSectionAct.class, intent).setup().get();
	}

	@Test
	public void opensAPointMarksItMasteredAndCountsItInTheSection() throws Exception {
		KnowledgePointUnitSectionAct sections = openChapter();
		assertEquals("共1节", ((TextView) sections.findViewById(R.id.point_left_txt)).getText().toString());
		ListView list = (ListView) sections.findViewById(R.id.list_unit);
		list.performItemClick(null, 0, 0);
		KnowledgeExaminationPointAct points = Robolectric.buildActivity(KnowledgeExaminationPointAct.class,
				nextStarted(sections, KnowledgeExaminationPointAct.class)).setup().get();
		ListView pointList = (ListView) points.findViewById(R.id.list_unit);
		ShadowLooper.idleMainLooper();
		pointList.measure(0, 0);
		pointList.layout(0, 0, 480, 800);
		TextView title = (TextView) pointList.getChildAt(0).findViewById(R.id.knowledgeExe_lbl_title);
		assertEquals("三要素", title.getText().toString());
		pointList.getChildAt(0).findViewById(R.id.itemExe_false).performClick();
		waitForToast("已掌握");
		assertTrue(Backend.rows("mastery").contains("\"master\":\"1\""));
		Intent result = shadowOf(points).getResultIntent();
		assertEquals(1, result.getIntExtra("count", 0));
		shadowOf(sections).receiveResult(new Intent(sections, KnowledgeExaminationPointAct.class), RESULT_OK(), result);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("掌握：1/1", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_hlod)).getText().toString());
	}

	private static int RESULT_OK() {
		return android.app.Activity.RESULT_OK;
	}

	@Test
	public void showsAKnowledgePointByCode() throws Exception {
		loadUser();
		Backend.load("{\"knowpoints\":[{\"kpid\":\"k1\",\"code\":\"K1\",\"content\":\"<p>可燃物</p>\"}]}");
		signIn(PASSWORD);
		KnowledgePointAct act = Robolectric.buildActivity(KnowledgePointAct.class,
				new Intent().putExtra("zhishidian", "K1")).setup().get();
		TextView content = (TextView) act.findViewById(R.id.content);
		waitFor(() -> content.getText().toString().contains("可燃物"));
	}

	@Test
	public void chapterTestInTheNewEngineHandsInAndReports() throws Exception {
		KnowledgePointUnitSectionAct sections = openChapter();
		Backend.load("{\"questions\":[{\"qid\":\"n1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"enginemode\":1,"
				+ "\"stem\":\"新题\",\"options\":[\"对\",\"错\"],\"optionids\":[\"x\",\"y\"],\"answer\":\"x\"}]}");
		sections.findViewById(R.id.text_unit_test).performClick();
		Intent intent = nextStarted(sections, QuestionActNew.class);
		QuestionActNew act = Robolectric.buildActivity(QuestionActNew.class, intent).setup().get();
		assertEquals("新题", ((TextView) act.findViewById(R.id.question_stem)).getText().toString());
		((CheckBox) ((LinearLayout) act.findViewById(R.id.question_options)).getChildAt(0)).setChecked(true);
		act.findViewById(R.id.question_submit).performClick();
		waitFor(() -> App.getInstance().currentPaper.getQuestionList().get(0).getIsright() == 1);

		act.findViewById(R.id.question_sheet).performClick();
		QuestionSelectActNew sheet = Robolectric.buildActivity(QuestionSelectActNew.class,
				nextStarted(act, QuestionSelectActNew.class)).setup().get();
		sheet.findViewById(R.id.submit_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Intent report = nextStarted(sheet, ReportActNew.class);
		assertTrue(act.isFinishing());
		assertTrue(Backend.rows("papers").contains("\"state\":1"));
		ReportActNew reportAct = Robolectric.buildActivity(ReportActNew.class, report).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		waitFor(() -> counts.getText().toString().equals("答对1道 错误0道"));
	}
}
