/*
 * Tests the practice report, notes on an explanation, the ebook tree, and the question-and-reply
 * flow, including the personal centre's comment list. Each test seeds the backend, signs in, then
 * builds each screen from the intent the previous screen started, following the app's own path.
 * Where one screen returns a result to another, the test delivers it with receiveResult. Lists are
 * waited on with waitFor, because their content comes from asynchronous requests.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.account.CommentDeatilAct;
import cn.selvenor.domain.Comment;
import cn.selvenor.main.MainAct;
import cn.selvenor.pc.MyCommentAct;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.question.AskAnswerDetailAct;
import cn.selvenor.question.CommentReplyAct;
import cn.selvenor.question.PerformanceReportAct;
import cn.selvenor.question.PushCommentAct;
import cn.selvenor.question.QuestionAct;
import cn.selvenor.question.UnitEbookAct;
import cn.selvenor.question.UnitKnowledgePointAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The practice report, notes, ebooks and questions asked about a question. */
public class ReportTest extends AppTest {

	@Test
	public void performanceReportShowsTheUsersRankedStats() throws Exception {
		// One question worth 2 points and one right answer to it worth 2. The answer is dated
		// today, using the same pattern the report's checks use.
		loadUser();
		Backend.load("{\"questions\":[{\"qid\":\"q1\",\"fenzhi\":2}],\"answers\":[{\"uid\":\"1001\",\"courseid\":\"2001\","
				+ "\"qid\":\"q1\",\"isright\":1,\"score\":2,\"day\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd")
						.format(new java.util.Date()) + "\"}]}");
		signIn(PASSWORD);
		util.ApiRequest.queue().stop(); // the report's answer is held back: a tab is tapped before it arrives
		PerformanceReportAct act = Robolectric.buildActivity(PerformanceReportAct.class,
				new Intent().putExtra("courseid", "2001")).setup().get();
		// The finally block restarts the request queue even if the click throws. Otherwise every
		// later request would stay held.
		try {
			// The master tab is tapped while the report's data is still held back. The checks
			// below show that data arriving late still fills the tab that was selected.
			act.findViewById(R.id.performance_layout_master).performClick();
		} finally {
			util.ApiRequest.queue().start();
		}
		TextView rank = (TextView) act.findViewById(R.id.performance_text_rank);
		// The user is the only one with answers, so the rank is 1 of 1.
		waitFor(() -> "1/1".equals(rank.getText().toString()));
		// The master tab shows the score, 2. The accuracy tab shows 1 right out of 1 answered,
		// which is 100.
		assertEquals("2", ((TextView) act.findViewById(R.id.performance_text_rate)).getText().toString());
		act.findViewById(R.id.performance_layout_accuracy).performClick();
		assertEquals("100", ((TextView) act.findViewById(R.id.performance_text_rate)).getText().toString());
	}

	@Test
	public void explanationSavesANoteAndShowsIt() throws Exception {
		// Answering the first option brings up the explanation, where the note can be saved. The
		// label then shows the note with its prefix.
		QuestionAct act = PracticeTest.openUnit();
		PracticeTest.answer(act, 0);
		saveNote(act, "要记住");
		waitFor(() -> rowsContain("notes", "要记住"));
		assertEquals("笔记：要记住", ((TextView) act.findViewById(R.id.explain_note)).getText().toString());
	}

	@Test
	public void ebookTreeOpensALeafText() throws Exception {
		loadUser();
		// e1 is a chapter with a single child, e2, and only e2 carries text. So the list for e1
		// has one row, and tapping that leaf opens UnitEbookAct with the text in its extras.
		Backend.load("{\"ebooks\":[{\"ebookid\":\"e1\",\"ebooktitle\":\"第一章\"},"
				+ "{\"ebookid\":\"e2\",\"parent\":\"e1\",\"ebooktitle\":\"第一节\",\"content\":\"正文\"}]}");
		signIn(PASSWORD);
		UnitKnowledgePointAct act = Robolectric.buildActivity(UnitKnowledgePointAct.class,
				new Intent().putExtra("ebookunitid", "e1").putExtra("title", "图文")).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list_exam);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent leaf = nextStarted(act, UnitEbookAct.class);
		assertEquals("正文", leaf.getStringExtra("content"));
		UnitEbookAct ebook = Robolectric.buildActivity(UnitEbookAct.class, leaf).setup().get();
		// The text is trimmed so that whitespace the page adds around it does not matter.
		assertEquals("正文", ((TextView) ebook.findViewById(R.id.lbl_ebook)).getText().toString().trim());
	}

	@Test
	public void anAskedQuestionTakesRepliesAndShowsInMyComments() throws Exception {
		QuestionAct question = PracticeTest.openUnit();
		// An existing question c1 by the same user, about q9, with one reply. It is seeded now so
		// it shows later under my comments.
		Backend.load("{\"comments\":[{\"commentid\":\"c1\",\"uid\":\"1001\",\"courseid\":\"2001\",\"qid\":\"q9\","
				+ "\"title\":\"第九题\",\"content\":\"好题\"}],\"replies\":[{\"commentid\":\"c1\",\"reply_content\":\"谢谢\"}]}");
		PracticeTest.answer(question, 0);
		question.findViewById(R.id.explain_ask_btn).performClick();
		AskAnswerAct act = Robolectric.buildActivity(AskAnswerAct.class, nextStarted(question, AskAnswerAct.class))
				.setup().get();
		act.findViewById(R.id.ask_push).performClick();
		Intent push = nextStarted(act, PushCommentAct.class);
		PushCommentAct editor = Robolectric.buildActivity(PushCommentAct.class, push).setup().get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("为什么选甲");
		editor.findViewById(R.id.title_bar_ok_btn).performClick();
		// The editor's result intent, holding the typed text, is given to AskAnswerAct by hand so
		// it posts and lists the question.
		shadowOf(act).receiveResult(push, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		ListView list = (ListView) act.findViewById(R.id.ask_list);
		waitFor(() -> list.getCount() == 1);
		// Each row is the question's text followed by its reply count, which is zero for a new
		// question.
		assertEquals("为什么选甲（0条回复）", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		AskAnswerDetailAct detail = Robolectric.buildActivity(AskAnswerDetailAct.class,
				nextStarted(act, AskAnswerDetailAct.class)).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.aad_listView);
		// A ListView creates its child rows only when it is laid out, so measure and layout come
		// before getChildAt. Without them getChildAt returns null.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		assertEquals("为什么选甲", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.aadl_reply).performClick();
		CommentReplyAct post = Robolectric.buildActivity(CommentReplyAct.class,
				nextStarted(detail, CommentReplyAct.class)).setup().get();
		((EditText) post.findViewById(R.id.reply_edit_text)).setText("看解析");
		post.findViewById(R.id.title_bar_ok_btn).performClick();
		waitFor(() -> rowsContain("replies", "看解析"));

		// the question shows in "my comments" of the personal centre; a reply there is about its comment's question
		MainAct main = Robolectric.setupActivity(MainAct.class);
		main.findViewById(R.id.main_personal_centerbar).performClick();
		// Lets the switch to the personal centre tab finish before its my-comment entry is
		// clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.pc_my_comment).performClick();
		ActivityController<MyCommentAct> mineScreen = Robolectric.buildActivity(MyCommentAct.class,
				nextStarted(main, MyCommentAct.class)).setup();
		MyCommentAct mine = mineScreen.get();
		ListView comments = (ListView) mine.findViewById(R.id.list_order);
		// The count is 4 here and 2 once the server lists no comments. So two of the rows are
		// there without any comment: row 1 is the new question and row 2 is the seeded c1.
		waitFor(() -> comments.getAdapter().getCount() == 4);
		assertEquals("为什么选甲", ((Comment) comments.getAdapter().getItem(1)).content);
		comments.performItemClick(null, 2, 2);
		CommentDeatilAct other = Robolectric.buildActivity(CommentDeatilAct.class,
				nextStarted(mine, CommentDeatilAct.class)).setup().get();
		ListView replies = (ListView) other.findViewById(R.id.reply);
		// Robolectric's populateItems builds the reply rows without a layout pass.
		shadowOf(replies).populateItems();
		replies.getChildAt(0).findViewById(R.id.reply_replyLL).performClick();
		Intent reply = nextStarted(other, CommentReplyAct.class);
		// Replying inside c1's detail sets the current question to q9, the question c1 is about,
		// not the question being practised.
		assertEquals("q9", App.getInstance().currentQuestion.getqId());
		post = Robolectric.buildActivity(CommentReplyAct.class, reply).setup().get();
		// An empty reply is refused with a toast and nothing is posted.
		post.findViewById(R.id.title_bar_ok_btn).performClick();
		waitForToast("内容不能为空");
		((EditText) post.findViewById(R.id.reply_edit_text)).setText("再问一句");
		post.findViewById(R.id.title_bar_ok_btn).performClick();
		waitFor(() -> rowsContain("replies", "再问一句"));

		// once the server lists no comments, a return to "my comments" empties its list
		String sessions = rows("sessions");
		Backend.reset();
		loadUser();
		Backend.load("{\"sessions\":" + sessions + "}");
		// Pausing and resuming makes the screen ask the server again, and that reload is what
		// empties the list.
		mineScreen.pause().resume();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		mine.findViewById(R.id.title_bar_menu_btn).performClick();
		assertTrue(mine.isFinishing());
	}
}
