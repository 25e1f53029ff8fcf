/*
 * Follows choosing an exam and buying a course through their screens. Each next activity is built
 * from the intent the previous one started, and results are handed back by hand with receiveResult
 * in the same order as the real chain. EXAM is the Gson source of exam 12 with sub-exams 1210 and
 * 1211; tests set it as MainAct.selectedExam or pass it as the "exam" extra. MainAct keeps
 * examList and selectedExam in static fields shared across tests, so tests reset them first, and
 * outcomes are read back from those statics and from Backend rows.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.course.SelectExamAct;
import cn.selvenor.course.SwitchClassAct;
import cn.selvenor.course.SwitchExamAct;
import cn.selvenor.domain.ClassesWrapper;
import cn.selvenor.domain.Exam;
import cn.selvenor.main.MainAct;
import cn.selvenor.pc.ClassesDetailAct;
import cn.selvenor.pc.EightExamBuyVip;
import cn.selvenor.pc.ExamTypeListAct;
import cn.selvenor.pc.PackageListAct;
import cn.selvenor.pc.PalyAct;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the exam and buying a course's membership. */
public class CourseTest extends AppTest {

	/**
	 * Index 0 of smallclass is 1210 and index 1 is 1211; taps by list position depend on this
	 * order.
	 */
	static final String EXAM = "{\"id\":\"12\",\"title\":\"消防工程师\",\"smallclass\":[{\"id\":\"1210\",\"title\":\"一级消防\"},"
			+ "{\"id\":\"1211\",\"title\":\"二级消防\"}]}";

	@Test
	public void switchesTheExamFromTheHomeList() throws Exception {
		loadUser();
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, signIn(PASSWORD)).setup();
		MainAct main = controller.get();
		// examList is static and may still hold entries from an earlier test; clearing it lets
		// showFirstPageBar rebuild it from selectedExam alone.
		MainAct.examList.clear();
		MainAct.selectedExam = new Gson().fromJson(EXAM, Exam.class);
		main.showFirstPageBar();
		ShadowLooper.idleMainLooper();
		ListView home = (ListView) main.findViewById(R.id.list_exam);
		// Three rows are expected with this exam selected; position 2 is the last row, whose title
		// is asserted below and which opens ExamTypeListAct.
		assertEquals(3, home.getCount());
		tap(main, R.id.list_exam, 2);
		Intent types = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ExamTypeListAct.class.getName(), types.getComponent().getClassName());

		ExamTypeListAct typeList = Robolectric.buildActivity(ExamTypeListAct.class, types).setup().get();
		tap(typeList, R.id.list_exam, 0);
		Intent select = shadowOf(typeList).getNextStartedActivityForResult().intent;
		SelectExamAct selectAct = Robolectric.buildActivity(SelectExamAct.class, select).setup().get();
		// Position 1 picks sub-exam 1211: SelectExamAct finishes at once, and the choice reaches
		// the user's row in Backend, where 二级消防 appears.
		tap(selectAct, R.id.list_exam, 1);
		assertTrue(selectAct.isFinishing());
		Intent picked = shadowOf(selectAct).getResultIntent();
		waitFor(() -> rowsContain("users", "二级消防"));

		// Results travel back up the chain in order: SelectExamAct's result goes to
		// ExamTypeListAct, which then finishes, and that activity's result goes to MainAct.
		shadowOf(typeList).receiveResult(select, Activity.RESULT_OK, picked);
		assertTrue(typeList.isFinishing());
		shadowOf(main).receiveResult(types, Activity.RESULT_OK, shadowOf(typeList).getResultIntent());
		assertEquals("1211", MainAct.selectedExam.getId());
		assertEquals("切换考试", MainAct.examList.get(MainAct.examList.size() - 1).getTitle());
		// Switching the exam leaves no current course.
		assertNull(App.getInstance().currentCourse);

		// MainAct re-created while the exam list was open (back on its course tab) takes the pick too
		MainAct again = controller.recreate().get();
		// The recreated MainAct gets a result for the original request that names exam 12 itself,
		// and selectedExam follows it.
		shadowOf(again).receiveResult(types, Activity.RESULT_OK, new Intent().putExtra("exam", new Gson().fromJson(EXAM, Exam.class)));
		assertEquals("12", MainAct.selectedExam.getId());
	}

	@Test
	public void switchClassActPassesTheSubExamUp() throws Exception {
		loadUser();
		signIn(PASSWORD);
		MainAct.selectedExam = new Gson().fromJson(EXAM, Exam.class);
		SwitchClassAct classes = Robolectric.setupActivity(SwitchClassAct.class);
		tap(classes, R.id.list_exam, 0);
		Intent switchExam = nextStarted(classes, SwitchExamAct.class);
		SwitchExamAct exams = Robolectric.buildActivity(SwitchExamAct.class, switchExam).setup().get();
		tap(exams, R.id.list_exam, 0);
		// The sub-exam tapped at index 0 (1210) is passed back through SwitchClassAct, which
		// finishes with that same exam as its result.
		shadowOf(classes).receiveResult(switchExam, Activity.RESULT_OK, shadowOf(exams).getResultIntent());
		assertTrue(classes.isFinishing());
		assertEquals("1210", ((Exam) shadowOf(classes).getResultIntent().getSerializableExtra("exam")).getId());
	}

	@Test
	public void classesDetailListsTheChosenClasses() {
		// Gson builds the wrapper straight from JSON, so ClassesDetailAct opens with no server
		// call.
		ClassesWrapper chosen = new Gson().fromJson("{\"list\":[{\"parent\":{\"courseName\":\"技术实务\"},"
				+ "\"title\":\"精讲班\",\"price\":\"298\"}]}", ClassesWrapper.class);
		ClassesDetailAct act = Robolectric.buildActivity(ClassesDetailAct.class, new Intent().putExtra("classesWrapper", chosen)).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list_detail_course);
		// populateItems makes the adapter create its rows, so getChildAt can read them without a
		// layout pass.
		shadowOf(list).populateItems();
		assertEquals("精讲班", ((TextView) list.getChildAt(0).findViewById(R.id.className)).getText().toString());
		// The price 298 is shown with the 元 suffix.
		assertEquals("298元", ((TextView) list.getChildAt(0).findViewById(R.id.classPrice)).getText().toString());
	}

	@Test
	public void buyingGoesFromTheExamToTheCourseToPayment() throws Exception {
		loadUser();
		// One product of course 2001, priced 298 for 12 months.
		Backend.load("{\"products\":[{\"id\":\"501\",\"courseid\":\"2001\",\"price\":\"298\",\"expirationdate\":\"一年\",\"months\":12}]}");
		signIn(PASSWORD);
		// With type 1 SelectExamAct acts as the purchase picker, as its title shows.
		Intent intent = new Intent().putExtra("exam", new Gson().fromJson(EXAM, Exam.class)).putExtra("type", 1);
		SelectExamAct select = Robolectric.buildActivity(SelectExamAct.class, intent).setup().get();
		assertEquals("请选择您要购买课程的考试", ((TextView) select.findViewById(R.id.top_title)).getText().toString());
		tap(select, R.id.list_exam, 0);
		Intent packages = nextStarted(select, PackageListAct.class);

		PackageListAct list = Robolectric.buildActivity(PackageListAct.class, packages).setup().get();
		assertEquals(2, ((ListView) list.findViewById(R.id.list_exam)).getCount());
		tap(list, R.id.list_exam, 0);
		EightExamBuyVip buy = Robolectric.buildActivity(EightExamBuyVip.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView total = (TextView) buy.findViewById(R.id.act_eight_exam_buy_vip_total);
		// The total is filled in asynchronously and formatted with two decimals: 298 becomes
		// 总计298.00元.
		waitFor(() -> "总计298.00元".equals(total.getText().toString()));
		buy.findViewById(R.id.act_eight_exam_buy_vip_confirm).performClick();
		// Confirming starts PalyAct with the price and an order guid, and that guid must already
		// be in the orders rows.
		Intent pay = nextStarted(buy, PalyAct.class);
		assertEquals("298.00", pay.getStringExtra("orderprice"));
		assertTrue(Backend.rows("orders").contains(pay.getStringExtra("orderguid")));
	}

	@Test
	public void aCourselessExamSaysSo() throws Exception {
		loadUser();
		signIn(PASSWORD);
		Intent intent = new Intent().putExtra("exam", new Gson().fromJson(EXAM, Exam.class)).putExtra("type", 1);
		SelectExamAct select = Robolectric.buildActivity(SelectExamAct.class, intent).setup().get();
		// Picking sub-exam 1211 at position 1 ends in the 暂无课程 toast rather than opening a package
		// list.
		tap(select, R.id.list_exam, 1);
		waitForToast("暂无课程");
	}
}
