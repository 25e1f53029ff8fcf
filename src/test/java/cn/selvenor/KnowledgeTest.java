package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.domain.Knowledge;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.question.KnowledgeExaminationPointAct;
import cn.selvenor.question.KnowledgePointAct;
import cn.selvenor.question.KnowledgePointContentAct;
import cn.selvenor.question.KnowledgePointUnitAct;
import cn.selvenor.question.KnowledgePointUnitSectionAct;
import cn.selvenor.question.QuestionAct;
import cn.selvenor.questionnew.QuestionActNew;
import cn.selvenor.questionnew.QuestionSelectActNew;
import cn.selvenor.questionnew.ReportActNew;
import cn.selvenor.questionnew.ScoreSubjectActNew;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Knowledge-point practice: chapters, sections, points and mastery; the new engine: chapter test, answer sheet, self-scoring. */
public class KnowledgeTest extends AppTest {

	static final String CHAPTER = "{\"nodeid\":\"11\",\"nodename\":\"燃烧\",\"kpcount\":\"1\",\"masterkpcount\":\"0\","
			+ "\"chlidcount\":\"1\",\"childlist\":[{\"nodeid\":\"111\",\"nodename\":\"燃烧条件\",\"kpcount\":\"1\","
			+ "\"masterkpcount\":\"0\",\"chlidcount\":\"0\"}]}";

	/** A chapter's sections screen, with the extras the chapter list puts in (the chapter is the test's own). */
	static KnowledgePointUnitSectionAct openChapter() throws Exception {
		loadUser();
		Backend.load("{\"knowpoints\":[{\"kpid\":\"k1\",\"courseid\":\"2001\",\"nodeid\":\"111\",\"code\":\"K1\","
				+ "\"desc\":\"三要素\",\"intro\":\"简介\",\"content\":\"可燃物、助燃物、点火源\"}]}");
		PracticeTest.signedIn();
		Intent intent = new Intent().putExtra("learnType", "17").putExtra("Knowledgelist", CHAPTER)
				.putExtra("title", "燃烧").putExtra("kpcount", "1").putExtra("chlidcount", "1").putExtra("unitid", "11");
		return Robolectric.buildActivity(KnowledgePointUnitSectionAct.class, intent).setup().get();
	}

	/** The stand-in's new-engine paper of unit 11 (questions n1 objective, n2 subjective worth 2). */
	static TestPaperNew newPaper() throws Exception {
		loadUser();
		Backend.load("{\"questions\":[{\"qid\":\"n1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"enginemode\":1,"
				+ "\"stem\":\"新题\",\"options\":[\"对\",\"错\"],\"optionids\":[\"x\",\"y\"],\"answer\":\"x\"},"
				+ "{\"qid\":\"n2\",\"courseid\":\"2001\",\"unitid\":\"11\",\"enginemode\":4,\"fenzhi\":2,\"stem\":\"简述\"}]}");
		PracticeTest.signedIn();
		App.getInstance().currentUnit = PracticeTest.unit(11);
		return TestPaperNew.parse(new JSONObject(Backend.call("/App/loadpaper/loadnewpaper.ashx", "sessionid",
				App.getUser(RuntimeEnvironment.getApplication()).getSessionid(), "courseid", "2001", "unitid", "11",
				"type", "31")));
	}

	@Test
	public void chapterListOpensTheChapterAskedForAndThenTheOnePickedOnTheReport() throws Exception {
		KnowledgePointUnitAct.getKnowledgeList().clear();
		KnowledgePointUnitAct.getKnowledgeList().add(new Gson().fromJson(CHAPTER, Knowledge.class));
		KnowledgePointUnitAct.getKnowledgeList().add(new Gson().fromJson(CHAPTER.replace("燃烧", "灭火")
				.replace("\"11", "\"12"), Knowledge.class));
		KnowledgePointUnitAct chapters = Robolectric.buildActivity(KnowledgePointUnitAct.class,
				new Intent().putExtra("pos", 1)).setup().get();
		Intent intent = nextStarted(chapters, KnowledgePointUnitSectionAct.class);
		assertEquals("17", intent.getStringExtra("learnType"));
		assertEquals("灭火", intent.getStringExtra("title"));
		assertEquals("12", intent.getStringExtra("unitid"));
		assertEquals("1", intent.getStringExtra("kpcount"));
		assertEquals("1", intent.getStringExtra("chlidcount"));
		assertTrue(intent.getStringExtra("Knowledgelist").contains("灭火条件"));
		assertSame(KnowledgePointUnitAct.getKnowledgeList().get(1), KnowledgePointUnitAct.getCurrentKnowledge());
		shadowOf(chapters).receiveResult(intent, RESULT_OK(), new Intent().putExtra("pos", 0));
		assertEquals("燃烧", nextStarted(chapters, KnowledgePointUnitSectionAct.class).getStringExtra("title"));
	}

	@Test
	public void opensAPointMarksItMasteredCountsItInTheSectionAndSignsItFromItsContent() throws Exception {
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

		// the point's content marks it "difficult"
		pointList.performItemClick(null, 0, 0);
		Intent open = nextStarted(points, KnowledgePointContentAct.class);
		KnowledgePointContentAct content = Robolectric.buildActivity(KnowledgePointContentAct.class, open).setup().get();
		assertTrue(((TextView) content.findViewById(R.id.kp_content)).getText().toString().contains("可燃物"));
		content.findViewById(R.id.kp_sign_2).performClick();
		shadowOf(points).receiveResult(open, RESULT_OK(), shadowOf(content).getResultIntent());
		pointList.layout(0, 0, 480, 800);
		assertEquals("标记为\"难点\"", ((TextView) pointList.getChildAt(0).findViewById(R.id.lblExe_hlod)).getText().toString());
	}

	private static int RESULT_OK() {
		return android.app.Activity.RESULT_OK;
	}

	@Test
	public void explanationShowsItsKnowledgePointByCode() throws Exception {
		QuestionAct question = PracticeTest.openUnit();
		Backend.load("{\"knowpoints\":[{\"kpid\":\"k1\",\"code\":\"K1\",\"content\":\"<p>可燃物</p>\"}]}");
		PracticeTest.answer(question, 0);
		question.findViewById(R.id.explain_knowpoint).performClick();
		KnowledgePointAct act = Robolectric.buildActivity(KnowledgePointAct.class,
				nextStarted(question, KnowledgePointAct.class)).setup().get();
		TextView content = (TextView) act.findViewById(R.id.content);
		waitFor(() -> content.getText().toString().contains("可燃物"));
	}

	@Test
	public void chapterTestInTheNewEngineHandsInReportsAndShowsTheExplanations() throws Exception {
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
		reportAct.findViewById(R.id.view_error_explain).performClick();
		waitForToast("暂无错题");
		reportAct.findViewById(R.id.view_all_explain).performClick();
		QuestionActNew analysis = Robolectric.buildActivity(QuestionActNew.class,
				nextStarted(reportAct, QuestionActNew.class)).setup().get();
		assertEquals(android.view.View.GONE, analysis.findViewById(R.id.question_submit).getVisibility());
		assertEquals("答案：x  我的答案：x", ((TextView) analysis.findViewById(R.id.explain_answer)).getText().toString());
	}

	@Test
	public void answerSheetJumpsToTheQuestionPicked() throws Exception {
		App.getInstance().testPaperNew = newPaper();
		QuestionActNew act = Robolectric.buildActivity(QuestionActNew.class,
				new Intent().putExtra("isAnalysisMode", false).putExtra("learnType", "31")).setup().get();
		act.findViewById(R.id.question_sheet).performClick();
		Intent sheetIntent = nextStarted(act, QuestionSelectActNew.class);
		QuestionSelectActNew sheet = Robolectric.buildActivity(QuestionSelectActNew.class, sheetIntent).setup().get();
		android.widget.GridView grid = (android.widget.GridView) sheet.findViewById(R.id.select_grid_view);
		grid.performItemClick(null, 1, 2);
		assertTrue(sheet.isFinishing());
		shadowOf(act).receiveResult(sheetIntent, RESULT_OK(), shadowOf(sheet).getResultIntent());
		assertEquals("简述", ((TextView) act.findViewById(R.id.question_stem)).getText().toString());
	}

	@Test
	public void selfScoringRejectsMoreThanTheQuestionIsWorthAndSavesTheScore() throws Exception {
		TestPaperNew paper = newPaper();
		paper.getQuestionList().get(1).setUseranswer("可燃物");
		paper.getQuestionList().get(1).setIsright(2);
		App.getInstance().currentPaper = paper;
		ScoreSubjectActNew act = Robolectric.buildActivity(ScoreSubjectActNew.class).setup().get();
		EditText score = (EditText) act.findViewById(R.id.score_edit_text);
		score.setText("3");
		act.findViewById(R.id.score_save).performClick();
		waitForToast("输入的分值过大");
		score.setText("1.5");
		act.findViewById(R.id.score_save).performClick();
		Intent report = nextStarted(act, ReportActNew.class);
		assertEquals(paper.getPaperid(), report.getStringExtra("reportPaperId"));
		assertTrue(Backend.rows("answers").contains("\"score\":1.5"));
	}
}
