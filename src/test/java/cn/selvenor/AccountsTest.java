/*
 * Drives the account screens under Robolectric against Backend. Each test builds activities, types
 * into their fields, taps buttons and waits on toasts or started intents through the AppTest
 * helpers, checking the refusals first and then the success path. Codes texted during a test are
 * read back from Backend's outbox with lastCode. Results of finished screens are passed back by
 * hand with returnResult, because activities built separately by Robolectric do not pass results
 * to each other.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.account.BindAct;
import cn.selvenor.account.CheckBindAct;
import cn.selvenor.account.LoginAct;
import cn.selvenor.account.RegisterEmailAct;
import cn.selvenor.account.RegisterTelAct;
import cn.selvenor.account.ResetPasswordAct;
import cn.selvenor.account.RetrievePasswordAct;
import cn.selvenor.main.LogInActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.SmsLoginAct;
import cn.selvenor.main.SplashAct;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** SMS login, registration, password recovery and third-party binding. */
public class AccountsTest extends AppTest {

	@After
	public void signOutOfWeChat() {
		// signedInUser is a static and outlives the test, so it is cleared to keep a later test
		// from signing in with these ids.
		WXAPIFactory.signedInUser = null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	private static void returnResult(Activity from, Activity to, Intent started) {
		// Asserts that the screen has finished, then delivers its result code and intent to the
		// starter as the reply to started, which must be the intent the starter launched.
		ShadowActivity finished = shadowOf(from);
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
	}

	@Test
	public void smsLoginSignsInThroughLoginAct() throws Exception {
		// loadUser seeds user 1001 with courses 2001 and 2002, which the assertions below expect.
		loadUser();
		grantPermissions();
		LoginAct login = Robolectric.setupActivity(LoginAct.class);
		login.findViewById(R.id.tvSmsLogin_activity_login).performClick();
		// The intent LoginAct started is reused to build SmsLoginAct and later to route its result
		// back.
		Intent started = nextStarted(login, SmsLoginAct.class);
		SmsLoginAct sms = Robolectric.buildActivity(SmsLoginAct.class, started).setup().get();
		Button getCode = (Button) sms.findViewById(R.id.btnCode_act_sms_login);

		// Ten digits fail the eleven-digit mobile check.
		type(sms, R.id.etMobile_act_sms_login, "1380000000");
		getCode.performClick();
		waitForToast("请输入正确手机号码");
		type(sms, R.id.etMobile_act_sms_login, USER);
		getCode.performClick();
		// Once the code is asked for, the button disables and counts down; two seconds on the main
		// looper bring its label to 58 s.
		waitFor(() -> !getCode.isEnabled());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("请稍候(58s)", getCode.getText().toString());
		// The texted code arrives asynchronously, so the test waits until the outbox holds one for
		// USER.
		waitFor(() -> lastCode(USER) != null);

		sms.findViewById(R.id.btnLogin_act_sms_login).performClick();
		waitForToast("请输入验证码");
		// Picks a code that cannot be the real one: 111111 if the texted code is 000000, otherwise
		// 000000.
		type(sms, R.id.etCode_act_sms_login, "000000".equals(lastCode(USER)) ? "111111" : "000000");
		sms.findViewById(R.id.btnLogin_act_sms_login).performClick();
		waitForToast("验证码错误");
		type(sms, R.id.etCode_act_sms_login, lastCode(USER));
		sms.findViewById(R.id.btnLogin_act_sms_login).performClick();
		waitFor(sms::isFinishing);
		// SmsLoginAct reports success to its starter through the isLogin extra, and by then it has
		// already saved user 1001.
		assertTrue(shadowOf(sms).getResultIntent().getBooleanExtra("isLogin", false));
		assertEquals("1001", App.getUser(sms).getUid());

		// Given that result, LoginAct starts MainAct, and the saved account's first available
		// course is 2001.
		returnResult(sms, login, started);
		nextStarted(login, MainAct.class);
		assertEquals(2001, App.getUser(login).getAvailableCourses().get(0).getCourseId());

		// A fresh SmsLoginAct offers a link back to the password login.
		SmsLoginAct other = Robolectric.setupActivity(SmsLoginAct.class);
		other.findViewById(R.id.tvLogin_act_sms_login).performClick();
		nextStarted(other, LoginAct.class);
	}

	@Test
	public void registrationSignsInAtOnce() throws Exception {
		loadUser();
		grantPermissions();
		RegisterEmailAct register = Robolectric.setupActivity(RegisterEmailAct.class);
		// A short number with a valid password makes the mobile check the only rule that can fail.
		type(register, R.id.txt_mobile, "1390000");
		type(register, R.id.txt_password, "abcdef");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("输入的手机号不正确");
		type(register, R.id.txt_mobile, "13900000002");
		// A valid new number with a three-character password makes the length rule the only one
		// that can fail.
		type(register, R.id.txt_password, "abc");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("密码长度低于6位");
		// USER is already seeded, so the server refuses to register it again.
		type(register, R.id.txt_mobile, USER);
		type(register, R.id.txt_password, "abcdef");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("该账号已注册");

		// The password field still holds "abcdef", so the new number now registers.
		type(register, R.id.txt_mobile, "13900000002");
		register.findViewById(R.id.btn_register).performClick();
		// Registration hands LoginAct a registerSuccess flag; the LoginAct built from it signs in
		// by itself, and the new number becomes the saved username.
		Intent toLogin = nextStarted(register, LoginAct.class);
		assertTrue(toLogin.getBooleanExtra("registerSuccess", false));
		LoginAct login = Robolectric.buildActivity(LoginAct.class, toLogin).setup().get();
		nextStarted(login, MainAct.class);
		assertEquals("13900000002", App.getUser(login).getUsername());
	}

	@Test
	public void registerTelActChecksTheCodeItTexted() throws Exception {
		// No loadUser here, because the number is new to the empty store.
		RegisterTelAct tel = Robolectric.setupActivity(RegisterTelAct.class);
		type(tel, R.id.txt_tel, "12345");
		tel.findViewById(R.id.btn_next).performClick();
		waitForToast("输入的手机号不正确");
		type(tel, R.id.txt_tel, "13900000003");
		tel.findViewById(R.id.btn_next).performClick();
		waitForToast("短信验证码已发送，请注意查收");
		String code = lastCode("13900000003");
		// The same trick as in the SMS login: a guaranteed wrong code, then the real one.
		type(tel, R.id.txt_auth_code, code.equals("123456") ? "654321" : "123456");
		tel.findViewById(R.id.btn_auth_next).performClick();
		waitForToast("验证码不正确");
		type(tel, R.id.txt_auth_code, code);
		tel.findViewById(R.id.btn_auth_next).performClick();
		Intent next = nextStarted(tel, RegisterEmailAct.class);
		assertEquals("13900000003", next.getStringExtra("mobile"));
		// the registration takes the checked number
		EditText mobile = (EditText) Robolectric.buildActivity(RegisterEmailAct.class, next).setup().get().findViewById(R.id.txt_mobile);
		// The field is filled and disabled, so the registered number cannot differ from the
		// checked one.
		assertEquals("13900000003", mobile.getText().toString());
		assertFalse(mobile.isEnabled());
	}

	@Test
	public void forgottenPasswordIsResetThroughTheTextedCode() throws Exception {
		loadUser();
		// The controller is kept so the screen can be taken through pause and resume later.
		ActivityController<RetrievePasswordAct> controller = Robolectric.buildActivity(RetrievePasswordAct.class).setup();
		RetrievePasswordAct retrieve = controller.get();
		// The title bar leaves the screen its room: "next" lies below the bar and inside the window.
		View bar = retrieve.findViewById(R.id.fragment_title), next = retrieve.findViewById(R.id.btnNext_activity_retrieve_password);
		int[] barAt = new int[2], nextAt = new int[2];
		bar.getLocationInWindow(barAt);
		next.getLocationInWindow(nextAt);
		// Index 1 of each location is the y coordinate in the window.
		assertTrue(nextAt[1] >= barAt[1] + bar.getHeight() && nextAt[1] + next.getHeight() <= retrieve.getWindow().getDecorView().getHeight());
		retrieve.findViewById(R.id.btnGetCode_activity_retrieve_password).performClick();
		waitForToast("请输入账号");
		// A number that no seeded user has.
		type(retrieve, R.id.tvAccount_activity_retrieve_password, "13900009999");
		retrieve.findViewById(R.id.btnGetCode_activity_retrieve_password).performClick();
		waitForToast("用户不存在");
		type(retrieve, R.id.tvAccount_activity_retrieve_password, USER);
		retrieve.findViewById(R.id.btnGetCode_activity_retrieve_password).performClick();
		Button getCode = (Button) retrieve.findViewById(R.id.btnGetCode_activity_retrieve_password);
		// The button disables once the request for a code has gone through.
		waitFor(() -> !getCode.isEnabled());
		assertEquals("验证码已发送至" + USER,
				((TextView) retrieve.findViewById(R.id.tvAuthNotice_activity_retrieve_password)).getText().toString());
		// away to read the SMS and back: the countdown and the notice stay
		controller.pause().stop().restart().start().resume();
		assertFalse(getCode.isEnabled());
		assertEquals("验证码已发送至" + USER,
				((TextView) retrieve.findViewById(R.id.tvAuthNotice_activity_retrieve_password)).getText().toString());

		// Two digits give the length message, not the mismatch message.
		type(retrieve, R.id.tvAuthCode_activity_retrieve_password, "12");
		retrieve.findViewById(R.id.btnNext_activity_retrieve_password).performClick();
		waitForToast("验证码位数不正确");
		String code = lastCode(USER);
		type(retrieve, R.id.tvAuthCode_activity_retrieve_password, code.equals("123456") ? "654321" : "123456");
		retrieve.findViewById(R.id.btnNext_activity_retrieve_password).performClick();
		waitForToast("验证码错误");
		type(retrieve, R.id.tvAuthCode_activity_retrieve_password, code);
		retrieve.findViewById(R.id.btnNext_activity_retrieve_password).performClick();
		// Only the real code opens ResetPasswordAct.
		Intent started = nextStarted(retrieve, ResetPasswordAct.class);

		ResetPasswordAct reset = Robolectric.buildActivity(ResetPasswordAct.class, started).setup().get();
		type(reset, R.id.etPassword_act_reset_password, "newpass1");
		// Two different entries must be refused before any change is made.
		type(reset, R.id.etRepeat_act_reset_password, "newpass2");
		reset.findViewById(R.id.btnDone_act_reset_password).performClick();
		waitForToast("两次输入密码不一致");
		type(reset, R.id.etRepeat_act_reset_password, "newpass1");
		reset.findViewById(R.id.btnDone_act_reset_password).performClick();
		waitFor(reset::isFinishing);
		// ResetPasswordAct's result is handed back, and RetrievePasswordAct finishes when it
		// receives it.
		returnResult(reset, retrieve, started);
		assertTrue(retrieve.isFinishing());

		// The old password now fails and the new one signs in, which shows the server stored the
		// change.
		typeAndLogin(USER, PASSWORD);
		waitForToast("用户名或密码错误");
		signIn("newpass1");
	}

	/** Signs in with WeChat as the user, then binds in CheckBindAct through its button and BindAct. */
	private static void bindWeChatUser(String openid, int button, String account, String password) {
		// Sets the ids the sign-in will report: the openid, and "union-" followed by the openid.
		WXAPIFactory.signedInUser = new String[] { openid, "union-" + openid };
		LoginAct login = Robolectric.setupActivity(LoginAct.class);
		login.findViewById(R.id.third_login_weixin).performClick();
		Intent checkIntent = nextStarted(login, CheckBindAct.class);
		CheckBindAct check = Robolectric.buildActivity(CheckBindAct.class, checkIntent).setup().get();
		// CheckBindAct names the sign-in method in its label.
		assertTrue(((TextView) check.findViewById(R.id.login_method)).getText().toString().contains("微信"));
		check.findViewById(button).performClick();
		Intent bindIntent = nextStarted(check, BindAct.class);
		BindAct bind = Robolectric.buildActivity(BindAct.class, bindIntent).setup().get();
		bind.findViewById(R.id.btn_login).performClick();
		// The empty-field message differs by button: create_now asks for a mobile, bind_now for an
		// account.
		waitForToast(button == R.id.create_now ? "手机号不能为空" : "账号号不能为空");
		type(bind, R.id.txt_account, account);
		type(bind, R.id.txt_password, "123");
		bind.findViewById(R.id.btn_login).performClick();
		// A three-character password is refused by the length rule.
		waitForToast("密码长度低于6位");
		type(bind, R.id.txt_password, password);
		bind.findViewById(R.id.btn_login).performClick();
		// Results travel back two screens, BindAct to CheckBindAct and then CheckBindAct to
		// LoginAct, in that order; only then does LoginAct start MainAct.
		returnResult(bind, check, bindIntent);
		returnResult(check, login, checkIntent);
		nextStarted(login, MainAct.class);
	}

	@Test
	public void thirdPartyLoginBindsAnAccountAndSignsInAgainLater() throws Exception {
		loadUser();
		grantPermissions();
		// With signedInUser still null, the sign-in gets no user and shows 授权失败.
		Robolectric.setupActivity(LoginAct.class).findViewById(R.id.third_login_weixin).performClick();
		waitForToast("授权失败");

		bindWeChatUser("openid-1", R.id.bind_now, USER, PASSWORD);
		assertEquals("1001", App.getUser(App.getInstance()).getUid());

		// a later start signs in through thirdauth with the saved binding
		WXAPIFactory.signedInUser = null;
		// Marks the app as opened before, as a second start would find it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
				.putBoolean("isFirstOpen", false).commit();
		nextStarted(Robolectric.setupActivity(SplashAct.class), MainAct.class);

		// once the binding is gone the server refuses, and the start goes on to LogInActivity
		Backend.reset();
		nextStarted(Robolectric.setupActivity(SplashAct.class), LogInActivity.class);
	}

	@Test
	public void createAndBindRegistersANewAccount() throws Exception {
		// There is no loadUser here: the account is created by the bind, and afterwards the
		// bindings table holds openid-2.
		grantPermissions();
		bindWeChatUser("openid-2", R.id.create_now, "13900000005", "secret1");
		assertEquals("13900000005", App.getUser(App.getInstance()).getUsername());
		assertTrue(Backend.rows("bindings").contains("openid-2"));
	}
}
