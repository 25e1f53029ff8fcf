package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.domain.Question;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.question.AskAnswerDetailAct;
import cn.selvenor.question.NoteEditAct;
import cn.selvenor.question.PerformanceReportAct;
import cn.selvenor.question.PushCommentAct;
import cn.selvenor.question.UnitEbookAct;
import cn.selvenor.question.UnitKnowledgePointAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The practice report, notes, ebooks and questions asked about a question. */
public class ReportTest extends AppTest {

	@Test
	public void performanceReportShowsTheUsersRankedStats() throws Exception {
		loadUser();
		Backend.load("{\"questions\":[{\"qid\":\"q1\",\"fenzhi\":2}],\"answers\":[{\"uid\":\"1001\",\"courseid\":\"2001\","
				+ "\"qid\":\"q1\",\"isright\":1,\"score\":2,\"day\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd")
						.format(new java.util.Date()) + "\"}]}");
		Intent intent = PracticeTest.fromCourseTab(R.id.course_report, PerformanceReportAct.class);
		assertEquals("2001", intent.getStringExtra("courseid"));
		PerformanceReportAct act = Robolectric.buildActivity(PerformanceReportAct.class, intent).setup().get();
		TextView rank = (TextView) act.findViewById(R.id.performance_text_rank);
		waitFor(() -> "1/1".equals(rank.getText().toString()));
		assertEquals("2", ((TextView) act.findViewById(R.id.performance_text_rate)).getText().toString());
	}

	@Test
	public void savesANoteOnAQuestion() throws Exception {
		loadUser();
		Backend.load("{\"questions\":[{\"qid\":\"q1\"}]}");
		signIn(PASSWORD);
		App.getInstance().currentCourse = App.getAccount(org.robolectric.RuntimeEnvironment.getApplication()).getAvailableCourses().get(0);
		Question q = new Question();
		q.setqId("q1");
		NoteEditAct act = Robolectric.buildActivity(NoteEditAct.class,
				new Intent().putExtra("question", q).putExtra("learnType", "2")).setup().get();
		((EditText) act.findViewById(R.id.edit_text)).setText("要记住");
		act.findViewById(R.id.title_bar_ok_btn).performClick();
		waitFor(() -> {
			try {
				return Backend.rows("notes").contains("要记住");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void ebookTreeOpensALeafText() throws Exception {
		loadUser();
		Backend.load("{\"ebooks\":[{\"ebookid\":\"e1\",\"ebooktitle\":\"第一章\"},"
				+ "{\"ebookid\":\"e2\",\"parent\":\"e1\",\"ebooktitle\":\"第一节\",\"content\":\"正文\"}]}");
		signIn(PASSWORD);
		UnitKnowledgePointAct act = Robolectric.buildActivity(UnitKnowledgePointAct.class,
				new Intent().putExtra("ebookunitid", "e1").putExtra("title", "图文")).setup().get();
		android.widget.ListView list = (android.widget.ListView) act.findViewById(R.id.list_exam);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent leaf = nextStarted(act, UnitEbookAct.class);
		assertEquals("正文", leaf.getStringExtra("content"));
		UnitEbookAct ebook = Robolectric.buildActivity(UnitEbookAct.class, leaf).setup().get();
		assertEquals("正文", ((TextView) ebook.findViewById(R.id.lbl_ebook)).getText().toString().trim());
	}

	@Test
	public void asksAQuestionAndOpensItsDetail() throws Exception {
		loadUser();
		signIn(PASSWORD);
		Question q = new Question();
		q.setqId("q1");
		App.getInstance().currentQuestion = q;
		AskAnswerAct act = Robolectric.buildActivity(AskAnswerAct.class).setup().get();
		act.findViewById(R.id.ask_push).performClick();
		Intent push = nextStarted(act, PushCommentAct.class);
		PushCommentAct editor = Robolectric.buildActivity(PushCommentAct.class, push).setup().get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("为什么选甲");
		editor.findViewById(R.id.title_bar_ok_btn).performClick();
		shadowOf(act).receiveResult(push, android.app.Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		android.widget.ListView list = (android.widget.ListView) act.findViewById(R.id.ask_list);
		list.performItemClick(null, 0, 0);
		AskAnswerDetailAct detail = Robolectric.buildActivity(AskAnswerDetailAct.class,
				nextStarted(act, AskAnswerDetailAct.class)).setup().get();
		android.widget.ListView rows = (android.widget.ListView) detail.findViewById(R.id.aad_listView);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		assertEquals("为什么选甲", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
	}
}
