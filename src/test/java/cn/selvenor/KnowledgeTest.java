/*
 * Walks the knowledge-point practice screens and the new question engine the way a user would.
 * chapterList seeds two chapters and one point, openChapter goes one level down into chapter 11,
 * and chapterTest seeds questions and opens the chapter's test in QuestionActNew. Each screen is
 * built from the intent its parent started, and results are passed back with receiveResult, so
 * lists are laid out again by hand before their rows are read. Answers, scores, papers and mastery
 * are checked in Backend rows and in App.getInstance().currentPaper, which the engine's screens
 * share; asynchronous replies are awaited with waitFor and waitForToast.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.domain.QuestionNew;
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

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Knowledge-point practice: chapters, sections, points and mastery; the new engine: chapter test, answer sheet, self-scoring. */
public class KnowledgeTest extends AppTest {

	/** Chapters 11 (燃烧, with section 111 and its point k1) and 12 (灭火) of course 2001. */
	static final String CHAPTERS = "\"knownodes\":[{\"nodeid\":\"11\",\"courseid\":\"2001\",\"nodename\":\"燃烧\"},"
			+ "{\"nodeid\":\"111\",\"courseid\":\"2001\",\"parent\":\"11\",\"nodename\":\"燃烧条件\"},"
			+ "{\"nodeid\":\"12\",\"courseid\":\"2001\",\"nodename\":\"灭火\"}],"
			+ "\"knowpoints\":[{\"kpid\":\"k1\",\"courseid\":\"2001\",\"nodeid\":\"111\",\"code\":\"K1\","
			+ "\"desc\":\"三要素\",\"intro\":\"简介\",\"content\":\"可燃物、助燃物、点火源\"}]";

	/** The course tab's chapter list once it shows the stand-in's chapters. */
	static KnowledgePointUnitAct chapterList() throws Exception {
		// The chapter rows must be in Backend before the course tab's practice entry opens the
		// chapter list.
		loadUser();
		Backend.load("{" + CHAPTERS + "}");
		KnowledgePointUnitAct chapters = PracticeTest.openEntry(signedIn(), R.id.course_knowledge_practice,
				KnowledgePointUnitAct.class);
		// Waits for two rows: chapters 11 and 12. Node 111 has a parent, so it is a section and
		// not a listed chapter.
		PracticeTest.listed(chapters, R.id.list_unit, 2);
		return chapters;
	}

	/** The sections of chapter 11, picked in the course tab's chapter list. */
	static KnowledgePointUnitSectionAct openChapter() throws Exception {
		KnowledgePointUnitAct chapters = chapterList();
		((ListView) chapters.findViewById(R.id.list_unit)).performItemClick(null, 0, 0);
		// Chapter 11 is at position 0 of the list.
		return Robolectric.buildActivity(KnowledgePointUnitSectionAct.class,
				nextStarted(chapters, KnowledgePointUnitSectionAct.class)).setup().get();
	}

	/**
	 * N1 is a mode 1 choice question whose right option id is x. N2 is a mode 4 question worth 2
	 * points (fenzhi) with no options; it is answered as text and scored by hand.
	 */
	static final String N1 = "{\"qid\":\"n1\",\"courseid\":\"2001\",\"unitid\":\"11\",\"enginemode\":1,"
			+ "\"stem\":\"新题\",\"options\":[\"对\",\"错\"],\"optionids\":[\"x\",\"y\"],\"answer\":\"x\"}",
			N2 = "{\"qid\":\"n2\",\"courseid\":\"2001\",\"unitid\":\"11\",\"enginemode\":4,\"fenzhi\":2,"
					+ "\"stem\":\"简述\",\"explanation\":\"三要素\"}";

	/** The new engine on chapter 11's test paper of the questions, opened from the chapter's sections. */
	static QuestionActNew chapterTest(String questions) throws Exception {
		// The questions are seeded only after the chapter is open, just before the unit test link
		// builds its paper from them.
		KnowledgePointUnitSectionAct sections = openChapter();
		Backend.load("{\"questions\":[" + questions + "]}");
		sections.findViewById(R.id.text_unit_test).performClick();
		return Robolectric.buildActivity(QuestionActNew.class, nextStarted(sections, QuestionActNew.class)).setup().get();
	}

	@Test
	public void courseTabListsTheChaptersOpensTheOnePickedThenTheOnePickedOnTheReport() throws Exception {
		KnowledgePointUnitAct chapters = chapterList();
		ListView list = (ListView) chapters.findViewById(R.id.list_unit);
		// Position 1 is chapter 12, 灭火.
		assertEquals("灭火", ((TextView) list.getChildAt(1).findViewById(R.id.itemTitle)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted(chapters, KnowledgePointUnitSectionAct.class);
		// The extras carry learnType 17, the chapter's title and id, and its child count: chapter
		// 12 has no sections, so 0.
		assertEquals("17", intent.getStringExtra("learnType"));
		assertEquals("灭火", intent.getStringExtra("title"));
		assertEquals("12", intent.getStringExtra("unitid"));
		assertEquals("0", intent.getStringExtra("chlidcount"));
		// The picked chapter is also kept statically, as the very object at index 1 of the static
		// list.
		assertSame(KnowledgePointUnitAct.getKnowledgeList().get(1), KnowledgePointUnitAct.getCurrentKnowledge());
		// A result with pos 0 from the sections screen makes the chapter list open chapter 0 next,
		// with no further click.
		shadowOf(chapters).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("pos", 0));
		intent = nextStarted(chapters, KnowledgePointUnitSectionAct.class);
		assertEquals("燃烧", intent.getStringExtra("title"));
		// Chapter 11 reaches point k1 through section 111, so kpcount is 1, and its sections
		// travel serialized in Knowledgelist.
		assertEquals("1", intent.getStringExtra("kpcount"));
		assertTrue(intent.getStringExtra("Knowledgelist").contains("燃烧条件"));
	}

	@Test
	public void opensAPointMarksItMasteredCountsItInTheSectionAndSignsItFromItsContent() throws Exception {
		KnowledgePointUnitSectionAct sections = openChapter();
		// The header counts chapter 11's single section.
		assertEquals("共1节", ((TextView) sections.findViewById(R.id.point_left_txt)).getText().toString());
		ListView list = (ListView) sections.findViewById(R.id.list_unit);
		list.performItemClick(null, 0, 0);
		KnowledgeExaminationPointAct points = Robolectric.buildActivity(KnowledgeExaminationPointAct.class,
				nextStarted(sections, KnowledgeExaminationPointAct.class)).setup().get();
		ListView pointList = (ListView) points.findViewById(R.id.list_unit);
		// Rows of a list in a freshly built activity exist only after layout; idling, measuring
		// and laying it out at 480 by 800 creates them for getChildAt.
		ShadowLooper.idleMainLooper();
		pointList.measure(0, 0);
		pointList.layout(0, 0, 480, 800);
		TextView title = (TextView) pointList.getChildAt(0).findViewById(R.id.knowledgeExe_lbl_title);
		assertEquals("三要素", title.getText().toString());
		// The itemExe_false control marks the point mastered, saved in the mastery rows as master
		// 1.
		pointList.getChildAt(0).findViewById(R.id.itemExe_false).performClick();
		waitForToast("已掌握");
		assertTrue(Backend.rows("mastery").contains("\"master\":\"1\""));

		// the point's content marks it "difficult"; the section still counts the point mastered
		pointList.performItemClick(null, 0, 0);
		// Clicking the row itself, not its control, opens the point's content.
		Intent open = nextStarted(points, KnowledgePointContentAct.class);
		KnowledgePointContentAct content = Robolectric.buildActivity(KnowledgePointContentAct.class, open).setup().get();
		assertTrue(((TextView) content.findViewById(R.id.kp_content)).getText().toString().contains("可燃物"));
		// kp_sign_2 signs the point as 难点; its result is handed back to the point list, which must
		// be laid out again before the new label shows.
		content.findViewById(R.id.kp_sign_2).performClick();
		shadowOf(points).receiveResult(open, Activity.RESULT_OK, shadowOf(content).getResultIntent());
		pointList.layout(0, 0, 480, 800);
		assertEquals("标记为\"难点\"", ((TextView) pointList.getChildAt(0).findViewById(R.id.lblExe_hlod)).getText().toString());
		// The sections screen gets the point list's result under a request intent built here, and
		// then shows its mastery as 掌握：1/1.
		shadowOf(sections).receiveResult(new Intent(sections, KnowledgeExaminationPointAct.class), Activity.RESULT_OK,
				shadowOf(points).getResultIntent());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("掌握：1/1", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_hlod)).getText().toString());

		// the section's points cannot be had once the session is gone: its message, and the loading closes
		Backend.reset();
		list.performItemClick(null, 0, 0);
		waitForToast("登录已失效，请重新登录");
		// The loading dialog is closed even though the request failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void explanationShowsItsKnowledgePointByCode() throws Exception {
		QuestionAct question = PracticeTest.openUnit();
		// Only the point with code K1 exists; its content is HTML, and the shown text must contain
		// its plain words.
		Backend.load("{\"knowpoints\":[{\"kpid\":\"k1\",\"code\":\"K1\",\"content\":\"<p>可燃物</p>\"}]}");
		// The question is answered first so its explanation, with the knowledge-point link, is on
		// screen.
		PracticeTest.answer(question, 0);
		question.findViewById(R.id.explain_knowpoint).performClick();
		KnowledgePointAct act = Robolectric.buildActivity(KnowledgePointAct.class,
				nextStarted(question, KnowledgePointAct.class)).setup().get();
		TextView content = (TextView) act.findViewById(R.id.content);
		waitFor(() -> content.getText().toString().contains("可燃物"));
		// a code the server has no point for: its message, and the loading closes
		act = Robolectric.buildActivity(KnowledgePointAct.class, new Intent().putExtra("zhishidian", "K9")).setup().get();
		waitForToast("知识点不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chapterTestInTheNewEngineHandsInReportsAndShowsTheExplanations() throws Exception {
		QuestionActNew act = chapterTest(N1);
		assertEquals("新题", ((TextView) act.findViewById(R.id.question_stem)).getText().toString());
		answerFirst(act);

		act.findViewById(R.id.question_sheet).performClick();
		QuestionSelectActNew sheet = Robolectric.buildActivity(QuestionSelectActNew.class,
				nextStarted(act, QuestionSelectActNew.class)).setup().get();
		sheet.findViewById(R.id.submit_layout).performClick();
		// Handing in asks for confirmation; the positive button finishes the question screen and
		// starts the report.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Intent report = nextStarted(sheet, ReportActNew.class);
		assertTrue(act.isFinishing());
		// The paper's row records state 1 once it is handed in.
		assertTrue(Backend.rows("papers").contains("\"state\":1"));
		ReportActNew reportAct = Robolectric.buildActivity(ReportActNew.class, report).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		// The single question was answered right, so the report counts one right and none wrong.
		waitFor(() -> counts.getText().toString().equals("答对1道 错误0道"));
		reportAct.findViewById(R.id.view_error_explain).performClick();
		// With no wrong answers, the wrong-answer explanation link only shows a toast.
		waitForToast("暂无错题");
		reportAct.findViewById(R.id.view_all_explain).performClick();
		QuestionActNew analysis = Robolectric.buildActivity(QuestionActNew.class,
				nextStarted(reportAct, QuestionActNew.class)).setup().get();
		// Opened for analysis, the question screen hides submit and shows the right answer beside
		// the user's, both x here.
		assertEquals(android.view.View.GONE, analysis.findViewById(R.id.question_submit).getVisibility());
		assertEquals("答案：x  我的答案：x", ((TextView) analysis.findViewById(R.id.explain_answer)).getText().toString());
	}

	/** Answers the first question (n1) right. */
	static void answerFirst(QuestionActNew act) {
		((CheckBox) ((LinearLayout) act.findViewById(R.id.question_options)).getChildAt(0)).setChecked(true);
		// Option 0 carries id x, the right answer, so submitting it makes the engine mark question
		// 0 right.
		act.findViewById(R.id.question_submit).performClick();
		// The shared paper's isright turning 1 shows the answer reply has arrived.
		waitFor(() -> App.getInstance().currentPaper.getQuestionList().get(0).getIsright() == 1);
	}

	@Test
	public void answerSheetJumpsToTheQuestionPicked() throws Exception {
		QuestionActNew act = chapterTest(N1 + "," + N2);
		act.findViewById(R.id.question_sheet).performClick();
		Intent sheetIntent = nextStarted(act, QuestionSelectActNew.class);
		QuestionSelectActNew sheet = Robolectric.buildActivity(QuestionSelectActNew.class, sheetIntent).setup().get();
		android.widget.GridView grid = (android.widget.GridView) sheet.findViewById(R.id.select_grid_view);
		// Position 1 picks the second question; the sheet finishes with it as its result, and the
		// engine then shows N2's stem.
		grid.performItemClick(null, 1, 2);
		assertTrue(sheet.isFinishing());
		shadowOf(act).receiveResult(sheetIntent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
		assertEquals("简述", ((TextView) act.findViewById(R.id.question_stem)).getText().toString());
	}

	@Test
	public void selfScoringRejectsMoreThanTheQuestionIsWorthAndTheReportCountsTheScoredAnswerNeitherRightNorWrong()
			throws Exception {
		QuestionActNew question = chapterTest(N1 + "," + N2);
		((CheckBox) ((LinearLayout) question.findViewById(R.id.question_options)).getChildAt(0)).setChecked(true);
		question.findViewById(R.id.question_submit).performClick();
		// the next question is shown before the first one's reply arrives
		question.findViewById(R.id.question_next).performClick();
		((EditText) question.findViewById(R.id.question_answer_text)).setText("可燃物");
		question.findViewById(R.id.question_submit).performClick();
		List<QuestionNew> list = App.getInstance().currentPaper.getQuestionList();
		// The text answer only has to be marked non-zero; the engine does not itself judge it
		// right.
		waitFor(() -> list.get(0).getIsright() == 1 && list.get(1).getIsright() != 0);
		question.findViewById(R.id.question_sheet).performClick();
		QuestionSelectActNew sheet = Robolectric.buildActivity(QuestionSelectActNew.class,
				nextStarted(question, QuestionSelectActNew.class)).setup().get();
		sheet.findViewById(R.id.submit_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Because the paper holds a question scored by hand, handing in opens ScoreSubjectActNew
		// before the report.
		ScoreSubjectActNew act = Robolectric.buildActivity(ScoreSubjectActNew.class,
				nextStarted(sheet, ScoreSubjectActNew.class)).setup().get();
		EditText score = (EditText) act.findViewById(R.id.score_edit_text);
		// N2 is worth 2, so a score of 3 is refused with a toast, while 1.5 is within range and is
		// saved.
		score.setText("3");
		act.findViewById(R.id.score_save).performClick();
		waitForToast("输入的分值过大");
		score.setText("1.5");
		act.findViewById(R.id.score_save).performClick();
		Intent report = nextStarted(act, ReportActNew.class);
		assertTrue(Backend.rows("answers").contains("\"score\":1.5"));
		ReportActNew reportAct = Robolectric.buildActivity(ReportActNew.class, report).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		// The scored answer is counted neither right nor wrong, so the counts stay one right and
		// zero wrong.
		waitFor(() -> counts.getText().toString().equals("答对1道 错误0道"));
	}

	@Test
	public void reportThatFailsToLoadOpensNoExplanationAndAScorePaperWithNoAccuracyYetShows() throws Exception {
		chapterList();
		// Paper p2 is handed in (state 1) and holds only the text question n2; no paper p0 exists.
		Backend.load("{\"questions\":[" + N2 + "],\"papers\":[{\"paperid\":\"p2\",\"uid\":\"1001\",\"courseid\":\"2001\","
				+ "\"unitid\":\"11\",\"type\":\"2\",\"state\":1,\"qids\":[\"n2\"]}]}");
		ReportActNew missing = Robolectric.buildActivity(ReportActNew.class,
				new Intent().putExtra("reportPaperId", "p0").putExtra("learnType", "2")).setup().get();
		// Paper p0 is missing, so the report shows its failure toast.
		waitForToast("答题报告获取失败");
		missing.findViewById(R.id.view_error_explain).performClick();
		missing.findViewById(R.id.view_all_explain).performClick();
		// With no report loaded, neither explanation link starts any activity.
		assertNull(shadowOf(missing).getNextStartedActivity());

		ReportActNew reportAct = Robolectric.buildActivity(ReportActNew.class,
				new Intent().putExtra("reportPaperId", "p2").putExtra("learnType", "2")).setup().get();
		TextView counts = (TextView) reportAct.findViewById(R.id.lbl_right_error_number);
		// p2 has no right or wrong answers, yet its report still loads and shows zero for both.
		waitFor(() -> counts.getText().toString().equals("答对0道 错误0道"));
	}

	@Test
	public void newEngineExplanationSavesANoteAndShowsIt() throws Exception {
		QuestionActNew act = chapterTest(N1);
		answerFirst(act);
		// The saved note shows under the explanation with the 笔记： prefix.
		saveNote(act, "要记住");
		assertEquals("笔记：要记住", ((TextView) act.findViewById(R.id.explain_note)).getText().toString());
	}
}
