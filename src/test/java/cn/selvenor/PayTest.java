/*
 * Exercises payment through PalyAct, the agreement form of SignAgreementAct, re-signing from
 * SubmitRestudy, and the membership screens. order() loads a product, a course with an agreement
 * template and an unpaid order, then signs in. The app reads its payment status from the static
 * PayTask.resultStatus, which tests change and unpaid() restores after each one. fillIn() and
 * submit() are shared by both signing paths.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.course.SignAgreementAct;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.RestudyCourse;
import cn.selvenor.account.ViewAgreementAct;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TextEditAct;
import cn.selvenor.pc.EightExamBuyVip;
import cn.selvenor.pc.EightExamVip;
import cn.selvenor.pc.EightExamVipContent;
import cn.selvenor.pc.PalyAct;
import cn.selvenor.pc.SubmitRestudy;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Paying an order, signing its agreement, and the membership lists. */
public class PayTest extends AppTest {

	/**
	 * resultStatus is static. Without this reset, a test that leaves it at 9000 would make the
	 * next test's first payment look paid on the client side.
	 */
	@After
	public void unpaid() {
		PayTask.resultStatus = "4000";
	}

	private static String order() throws Exception {
		loadUser();
		// The template's {LinkMan} and {CourseTitle} are later replaced by the name typed into the
		// form and the course title.
		Backend.load("{\"products\":[{\"id\":\"501\",\"courseid\":\"2001\",\"price\":\"298\",\"expirationdate\":\"一年\"}],"
				+ "\"courses\":[{\"id\":2003,\"categoryid\":\"1210\",\"title\":\"综合能力\",\"coursetype\":\"vip\","
				+ "\"agreement\":\"甲方{LinkMan}购买{CourseTitle}\"}]}");
		// The second load adds product 502 for course 2003 and the unpaid order g1 holding it. The
		// order's id and price match the extras payScreen() sends.
		Backend.load("{\"products\":[{\"id\":\"502\",\"courseid\":\"2003\",\"price\":\"100\",\"expirationdate\":\"半年\"}],"
				+ "\"orders\":[{\"orderguid\":\"g1\",\"orderid\":\"1\",\"uid\":\"1001\",\"orderprice\":\"100.00\",\"items\":[\"502\"]}]}");
		signIn(PASSWORD);
		return "g1";
	}

	private static PalyAct payScreen(String orderguid) {
		Intent intent = new Intent().putExtra("orderguid", orderguid).putExtra("orderid", "1").putExtra("orderprice", "100.00");
		return Robolectric.buildActivity(PalyAct.class, intent).setup().get();
	}

	/**
	 * Makes three payment attempts on the same order. The default status fails and creates no
	 * membership. A client-side success is rejected because the server's order is still unpaid.
	 * The third attempt succeeds once the test marks its pay order paid.
	 */
	@Test
	public void anUnpaidOrderFailsAndAPaidOneGoesOnToSigning() throws Exception {
		String guid = order();
		PalyAct pay = payScreen(guid);
		pay.findViewById(R.id.lbl_Alipay).performClick();
		waitForToast("支付失败");
		assertEquals("[]", rows("memberships"));

		// The client alone saying "paid" is not enough: the server's order is still unpaid.
		PayTask.resultStatus = "9000";
		pay = payScreen(guid);
		pay.findViewById(R.id.lbl_Alipay).performClick();
		waitForToast("订单尚未支付");

		// Paid for real: the test marks the pay order paid before the app hears the answer.
		pay = payScreen(guid);
		pay.findViewById(R.id.lbl_Alipay).performClick();
		JsonArray payorders;
		// Each attempt leaves one payorders row, so the third attempt's row is at index 2. The
		// loop polls every 10 ms and fails after 10 seconds if that row never appears.
		for (long end = System.currentTimeMillis() + 10000; (payorders = JsonParser.parseString(rows("payorders"))
				.getAsJsonArray()).size() < 3; Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
		// Marks that pay order paid in Backend by its out_trade_no. Only after this does the app
		// move on to signing and create the one membership.
		Backend.call("/stub/pay", "out_trade_no", payorders.get(2).getAsJsonObject().get("out_trade_no").getAsString());
		Intent sign = nextStarted(pay, SignAgreementAct.class);
		assertEquals(1, JsonParser.parseString(rows("memberships")).getAsJsonArray().size());

		SignAgreementAct act = fillIn(sign);
		TextView address = (TextView) act.findViewById(R.id.lbl_address);
		assertEquals("北京市海淀区", address.getText().toString());
		// A positive width shows the returned address was laid out, not just stored in the view.
		assertTrue(address.getWidth() > 0);

		act.findViewById(R.id.lbl_agreement).performClick();
		Intent view = nextStarted(act, ViewAgreementAct.class);
		// The course's template with both placeholders filled, from the form's name and the course
		// title.
		assertEquals("甲方王五购买综合能力", view.getStringExtra("agreement"));

		submit(act);
		// Submitting sets RESULT_OK and stores the filled agreement. Confirming the dialog that
		// follows must return to MainAct.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(Backend.rows("agreements").contains("甲方王五购买综合能力"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		nextStarted(act, MainAct.class);
	}

	/** Opens the agreement screen and fills in the form, the address through TextEditAct. */
	private static SignAgreementAct fillIn(Intent sign) {
		SignAgreementAct act = Robolectric.buildActivity(SignAgreementAct.class, sign).setup().get();
		((EditText) act.findViewById(R.id.txt_name)).setText("王五");
		((EditText) act.findViewById(R.id.txt_idcard)).setText("11010519491231002X");
		// The address is not typed: tapping its row starts TextEditAct, and the test delivers that
		// screen's result with the text under content.
		act.findViewById(R.id.lyt_address).performClick();
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals(TextEditAct.class.getName(), edit.getComponent().getClassName());
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "北京市海淀区"));
		return act;
	}

	/** Taps the submit row and waits for the "signed" dialog. */
	private static void submit(SignAgreementAct act) {
		ViewGroup rowsView = (ViewGroup) act.findViewById(R.id.list_Lin);
		// The submit control is the last child of list_Lin, so it is found by position rather than
		// by id.
		rowsView.getChildAt(rowsView.getChildCount() - 1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** SubmitRestudy for the signed-in user's expired course, with the extras ExpiredCourseFragment puts. */
	private static SubmitRestudy restudy(int courseId) {
		// Only a course in the signed-in user's expired list can be used; any other id fails the
		// test with an AssertionError.
		for (Course c : App.getUser(App.getInstance()).getExpiredCourses())
			if (c.getCourseId() == courseId)
				return Robolectric.buildActivity(SubmitRestudy.class, new Intent().putExtra("course", c)
						.putExtra("restudycourse", new ArrayList<RestudyCourse>())).setup().get();
		throw new AssertionError("no expired course " + courseId);
	}

	/**
	 * Course 2003's enrolment is expired and its agreement unsigned, so SubmitRestudy's content
	 * row offers signing. After signing, the same screen must answer a second tap with a toast.
	 * After a new sign-in, a new SubmitRestudy must open ViewAgreementAct with the filled
	 * agreement.
	 */
	@Test
	public void anExpiredCourseSignsItsMissingAgreementThenShowsIt() throws Exception {
		loadUser();
		Backend.load("{\"courses\":[{\"id\":2003,\"categoryid\":\"1210\",\"title\":\"综合能力\",\"agreement\":\"甲方{LinkMan}重学{CourseTitle}\"}],"
				+ "\"enrolments\":[{\"uid\":\"1001\",\"courseid\":\"2003\",\"expired\":\"1\"}]}");
		signIn(PASSWORD);
		SubmitRestudy restudy = restudy(2003);
		assertEquals("签署协议", ((TextView) restudy.findViewById(R.id.act_submit_restudy_content)).getText().toString());
		restudy.findViewById(R.id.act_submit_restudy_content).performClick();
		submit(fillIn(nextStarted(restudy, SignAgreementAct.class)));
		assertTrue(Backend.rows("agreements").contains("甲方王五重学综合能力"));
		restudy.findViewById(R.id.act_submit_restudy_content).performClick();
		waitForToast("该课程无需补签协议");

		signIn(PASSWORD);
		restudy = restudy(2003);
		restudy.findViewById(R.id.act_submit_restudy_content).performClick();
		assertEquals("甲方王五重学综合能力", nextStarted(restudy, ViewAgreementAct.class).getStringExtra("agreement"));
	}

	@Test
	public void signingChecksTheFormFirst() throws Exception {
		loadUser();
		signIn(PASSWORD);
		// Order guid x has no order row. Name, mobile number and ID card are checked in that
		// order, and only when all three pass does the server's reply decide the last toast.
		Intent intent = new Intent().putExtra("jsonObject", "{\"courselist\":[{\"courseid\":\"2001\",\"coursename\":\"技术实务\"}],"
				+ "\"orderguid\":\"x\"}");
		SignAgreementAct act = Robolectric.buildActivity(SignAgreementAct.class, intent).setup().get();
		ViewGroup rowsView = (ViewGroup) act.findViewById(R.id.list_Lin);
		rowsView.getChildAt(rowsView.getChildCount() - 1).performClick();
		waitForToast("请输入姓名");
		((EditText) act.findViewById(R.id.txt_name)).setText("王五");
		assertTrue(act.findViewById(R.id.txt_mobile).requestFocus());
		((EditText) act.findViewById(R.id.txt_mobile)).setText("2380000000");
		rowsView.getChildAt(rowsView.getChildCount() - 1).performClick();
		waitForToast("手机号不符合规则");
		((EditText) act.findViewById(R.id.txt_mobile)).setText(USER);
		rowsView.getChildAt(rowsView.getChildCount() - 1).performClick();
		waitForToast("请输入正确的身份证号");
		((EditText) act.findViewById(R.id.txt_idcard)).setText("11010519491231002X");
		rowsView.getChildAt(rowsView.getChildCount() - 1).performClick();
		waitForToast("订单不存在");
	}

	@Test
	public void myMembershipsListAndOpenTheirDetails() throws Exception {
		loadUser();
		// One membership row for course 2001 with an end timestamp. The detail screen must show
		// only its date part.
		Backend.load("{\"memberships\":[{\"uid\":\"1001\",\"courseid\":\"2001\",\"coursename\":\"技术实务\",\"endtime\":\"2027-01-31 00:00:00\"}]}");
		MainAct main = Robolectric.buildActivity(MainAct.class, signIn(PASSWORD)).setup().get();
		// With isBuy false the screen lists the user's memberships instead of offering a purchase.
		EightExamVip vips = Robolectric.buildActivity(EightExamVip.class, new Intent().putExtra("isBuy", false)).setup().get();
		ListView list = (ListView) vips.findViewById(R.id.act_eight_exam_vip_listview);
		waitFor(() -> list.getCount() == 1);
		tap(vips, R.id.act_eight_exam_vip_listview, 0);
		EightExamVipContent content = Robolectric.buildActivity(EightExamVipContent.class,
				nextStarted(vips, EightExamVipContent.class)).setup().get();
		assertEquals("2027-01-31", ((TextView) content.findViewById(R.id.act_eight_exam_vip_content_time)).getText().toString());
		// btnClickToBuy is called directly with a null view and must start EightExamBuyVip.
		content.btnClickToBuy(null);
		nextStarted(content, EightExamBuyVip.class);
		main.finish();
	}

	@Test
	public void buyingNeedsACurrentCourse() throws Exception {
		loadUser();
		signIn(PASSWORD);
		// The user is signed in but MainAct is never opened. With isBuy true the screen shows an
		// alert, and its positive button must finish the screen.
		EightExamVip vips = Robolectric.buildActivity(EightExamVip.class, new Intent().putExtra("isBuy", true)).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(vips.isFinishing());
	}
}
