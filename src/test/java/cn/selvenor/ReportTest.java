package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.question.AskAnswerDetailAct;
import cn.selvenor.question.NoteEditAct;
import cn.selvenor.question.PerformanceReportAct;
import cn.selvenor.question.PushCommentAct;
import cn.selvenor.question.QuestionAct;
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
		signIn(PASSWORD);
		PerformanceReportAct act = Robolectric.buildActivity(PerformanceReportAct.class,
				new Intent().putExtra("courseid", "2001")).setup().get();
		TextView rank = (TextView) act.findViewById(R.id.performance_text_rank);
		waitFor(() -> "1/1".equals(rank.getText().toString()));
		assertEquals("2", ((TextView) act.findViewById(R.id.performance_text_rate)).getText().toString());
		act.findViewById(R.id.performance_layout_accuracy).performClick();
		assertEquals("100", ((TextView) act.findViewById(R.id.performance_text_rate)).getText().toString());
	}

	@Test
	public void explanationSavesANoteAndShowsIt() throws Exception {
		QuestionAct act = PracticeTest.openUnit();
		PracticeTest.answer(act, 0);
		act.findViewById(R.id.explain_note_btn).performClick();
		Intent open = nextStarted(act, NoteEditAct.class);
		NoteEditAct note = Robolectric.buildActivity(NoteEditAct.class, open).setup().get();
		((EditText) note.findViewById(R.id.edit_text)).setText("要记住");
		note.findViewById(R.id.title_bar_ok_btn).performClick();
		waitFor(() -> rowsContain("notes", "要记住"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "保存成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(note::isFinishing);
		shadowOf(act).receiveResult(open, Activity.RESULT_OK, shadowOf(note).getResultIntent());
		assertEquals("笔记：要记住", ((TextView) act.findViewById(R.id.explain_note)).getText().toString());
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
	public void explanationAsksAQuestionAndOpensItsDetail() throws Exception {
		QuestionAct question = PracticeTest.openUnit();
		PracticeTest.answer(question, 0);
		question.findViewById(R.id.explain_ask_btn).performClick();
		AskAnswerAct act = Robolectric.buildActivity(AskAnswerAct.class, nextStarted(question, AskAnswerAct.class))
				.setup().get();
		act.findViewById(R.id.ask_push).performClick();
		Intent push = nextStarted(act, PushCommentAct.class);
		PushCommentAct editor = Robolectric.buildActivity(PushCommentAct.class, push).setup().get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("为什么选甲");
		editor.findViewById(R.id.title_bar_ok_btn).performClick();
		shadowOf(act).receiveResult(push, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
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
