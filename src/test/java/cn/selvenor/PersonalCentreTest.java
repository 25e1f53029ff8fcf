/*
 * Drives the personal-centre tab of MainAct and the screens it opens. Profile editors must save
 * their results both to the account preferences and to Backend. Other tests cover the my-courses
 * tabs, the restudy application, practice, video, text-size and night-mode settings, feedback,
 * password change, sign-out and the daily sign-in. centre() prepares a signed-in MainAct on that
 * tab, and okDialog() confirms whatever dialog a choice raises. Child screens' results are
 * delivered by hand with receiveResult, passing the intent the screen actually started.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.account.EmailEditAct;
import cn.selvenor.account.LoginAct;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TextSizeSetting;
import cn.selvenor.pc.ExpiredCourseFragment;
import cn.selvenor.pc.FeedbackAct;
import cn.selvenor.pc.FrozenCourseFragment;
import cn.selvenor.pc.ModifyPwdAct;
import cn.selvenor.pc.ModifyVideoAlertAct;
import cn.selvenor.pc.ModifyVideoSettingAct;
import cn.selvenor.pc.MyCommentAct;
import cn.selvenor.pc.MyCourseActivity;
import cn.selvenor.pc.PendingCourseHolder;
import cn.selvenor.pc.PersonalSettings;
import cn.selvenor.pc.PersonalSettingsBrushWay;
import cn.selvenor.pc.PersonalSettingsContent;
import cn.selvenor.pc.SignAct;
import cn.selvenor.pc.SubmitRestudy;
import cn.selvenor.pc.SubmitRestudyInfo;
import cn.selvenor.util.SizeBar.SelectProvince;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The personal centre and the screens it opens. */
public class PersonalCentreTest extends AppTest {

	/**
	 * Loads the user first and then each extra JSON in order, so later rows can add to the user's
	 * data. Idling the looper lets the tab's fragment show before callers look up its entries.
	 */
	private MainAct centre(String... rows) throws Exception {
		loadUser();
		for (String r : rows)
			Backend.load(r);
		MainAct main = signedIn();
		main.findViewById(R.id.main_personal_centerbar).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Waits for a showing dialog, taps its positive button, then idles so the click's work runs
	 * before the caller asserts.
	 */
	private static void okDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void entriesOpenTheirScreensAndTheEditorsSaveTheProfile() throws Exception {
		MainAct main = centre();
		// Each entry pairs a view id with the activity that tapping it must start.
		Object[][] entries = { { R.id.pc_my_comment, MyCommentAct.class },
				{ R.id.pc_settings, PersonalSettings.class }, { R.id.pc_my_vip, cn.selvenor.pc.EightExamVip.class } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			nextStarted(main, (Class<?>) e[1]);
		}
		main.findViewById(R.id.pc_email).performClick();
		Intent edit = nextStarted(main, EmailEditAct.class);
		// The editor's result goes back to MainAct, which must show the new email in that entry's
		// label.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "w@example.cn"));
		assertEquals("邮箱：w@example.cn", ((TextView) main.findViewById(R.id.pc_email)).getText().toString());
		main.findViewById(R.id.pc_area).performClick();
		Intent area = nextStarted(main, SelectProvince.class);
		shadowOf(main).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("adress", "重庆"));
		// The area is saved inside the JSON stored under account in the default preferences. Both
		// edits must also reach the users rows, and a fresh sign-in then reads them back.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("account", "").contains("\"area\":\"重庆\""));
		waitFor(() -> rowsContain("users", "重庆") && rowsContain("users", "w@example.cn"));
		MainAct again = Robolectric.buildActivity(MainAct.class, signIn(PASSWORD)).setup().get();
		waitFor(() -> "w@example.cn".equals(App.getUser(again).getEmail()));
		assertEquals("重庆", App.getUser(again).getArea());
	}

	/**
	 * Finds the fragment of the given tab among the activity's fragments and returns its
	 * list_course list, or null when no such fragment exists.
	 */
	private static ListView courseTab(MyCourseActivity act, Class<?> tab) {
		for (androidx.fragment.app.Fragment f : act.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.list_course);
		return null;
	}

	/**
	 * The extra enrolment marks course 2003 frozen. Picking the first course must finish
	 * MyCourseActivity, and once its result reaches MainAct, 2001 becomes the current course.
	 */
	@Test
	public void myCoursesChooseACourseListTheFrozenOnesAndApplyToRestudy() throws Exception {
		MainAct main = centre("{\"courses\":[{\"id\":2003,\"categoryid\":\"1210\",\"title\":\"综合能力\"}],"
				+ "\"enrolments\":[{\"uid\":\"1001\",\"courseid\":\"2003\",\"curstate\":\"已冻结\"}]}");
		main.findViewById(R.id.pc_my_course).performClick();
		Intent mine = nextStarted(main, MyCourseActivity.class);
		MyCourseActivity act = Robolectric.buildActivity(MyCourseActivity.class, mine).setup().get();
		tap(act, R.id.list_course, 0);
		assertTrue(act.isFinishing());
		shadowOf(main).receiveResult(mine, Activity.RESULT_OK, null);
		assertEquals(2001, App.getInstance().currentCourse.getCourseId());
		// PendingCourseHolder.course is static, so it is cleared here to keep the pick from
		// carrying into the rest of the run.
		PendingCourseHolder.course = null;

		main.findViewById(R.id.pc_my_course).performClick();
		MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class,
				nextStarted(main, MyCourseActivity.class)).setup().get();
		// The label switches to the frozen and expired tabs, and idling commits their fragments
		// before courseTab looks them up.
		courses.findViewById(R.id.lbl_MyCourseExpired).performClick();
		ShadowLooper.idleMainLooper();
		ListView frozen = courseTab(courses, FrozenCourseFragment.class);
		assertEquals(1, frozen.getAdapter().getCount());
		assertEquals("综合能力", frozen.getAdapter().getItem(0));
		ListView expired = courseTab(courses, ExpiredCourseFragment.class);
		expired.performItemClick(null, 0, 0);
		SubmitRestudy submit = Robolectric.buildActivity(SubmitRestudy.class, nextStarted(courses, SubmitRestudy.class))
				.setup().get();
		assertEquals("申请状态：未申请重学", ((TextView) submit.findViewById(R.id.act_submit_restudy_submitstate)).getText().toString());
		submit.findViewById(R.id.act_submit_restudy_btn).performClick();
		Intent form = nextStarted(submit, SubmitRestudyInfo.class);
		SubmitRestudyInfo info = Robolectric.buildActivity(SubmitRestudyInfo.class, form).setup().get();
		info.findViewById(R.id.restudy_submit).performClick();
		waitFor(info::isFinishing);
		// The form's own result code is forwarded to SubmitRestudy, which must then finish.
		shadowOf(submit).receiveResult(form, shadowOf(info).getResultCode(), null);
		assertTrue(submit.isFinishing());

		expired.performItemClick(null, 0, 0);
		submit = Robolectric.buildActivity(SubmitRestudy.class, nextStarted(courses, SubmitRestudy.class)).setup().get();
		// Opening the same expired course again must show a changed status, so the application was
		// stored.
		assertEquals("申请状态：审核中", ((TextView) submit.findViewById(R.id.act_submit_restudy_submitstate)).getText().toString());
	}

	/**
	 * Picks the second practice amount, which Backend must store as brushnumber 20. With
	 * noWifiAlert on, it then picks the second video-alert choice. That choice must write false
	 * under nowifiAlertFrequency and show as the label on a fresh video settings screen.
	 */
	@Test
	public void settingsSaveThePracticeAndVideoChoices() throws Exception {
		loadUser();
		signIn(PASSWORD);
		PersonalSettings settings = Robolectric.setupActivity(PersonalSettings.class);
		TextView amount = (TextView) settings.findViewById(R.id.question_amount_settings);
		waitFor(() -> "10".equals(amount.getText().toString()));
		TextView version = (TextView) settings.findViewById(R.id.version_settings);
		assertEquals("1.0", version.getText().toString());
		// Non-zero widths check that the labels were laid out with their text, not just given it.
		assertTrue(amount.getWidth() > 0 && version.getWidth() > 0);
		settings.findViewById(R.id.settings_question_amount_layout).performClick();
		PersonalSettingsContent content = Robolectric.buildActivity(PersonalSettingsContent.class,
				nextStarted(settings, PersonalSettingsContent.class)).setup().get();
		tap(content, R.id.personal_setting_content_listview, 1);
		okDialog();
		assertTrue(content.isFinishing());
		assertTrue(Backend.rows("users").contains("\"brushnumber\":20"));

		MainAct.noWifiAlert = true;
		ModifyVideoSettingAct video = Robolectric.setupActivity(ModifyVideoSettingAct.class);
		video.findViewById(R.id.settings_video_playalert_layout).performClick();
		ModifyVideoAlertAct alert = Robolectric.buildActivity(ModifyVideoAlertAct.class,
				nextStarted(video, ModifyVideoAlertAct.class)).setup().get();
		tap(alert, R.id.list_choice, 1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(alert).getBoolean("nowifiAlertFrequency", true));
		video = Robolectric.setupActivity(ModifyVideoSettingAct.class);
		TextView alertText = (TextView) video.findViewById(R.id.text_playalert_settings);
		assertEquals("一次", alertText.getText().toString());
		assertTrue(alertText.getWidth() > 0);
	}

	@Test
	public void settingsPickTheQuestionOrderAndSignOut() throws Exception {
		loadUser();
		signIn(PASSWORD);
		PersonalSettings settings = Robolectric.setupActivity(PersonalSettings.class);
		settings.findViewById(R.id.settings_question_way_layout).performClick();
		PersonalSettingsBrushWay way = Robolectric.buildActivity(PersonalSettingsBrushWay.class,
				nextStarted(settings, PersonalSettingsBrushWay.class)).setup().get();
		tap(way, R.id.personal_setting_brush_listview, 1);
		okDialog();
		assertTrue(way.isFinishing());
		// The order choice is kept in a per-user preference file named after uid 1001, and the
		// second row stores 0.
		assertEquals("0", way.getSharedPreferences("user_1001", 0).getString("isorder", null));

		String sessionid = App.getUser(settings).getSessionid();
		// Sign-out waits for its confirming dialog; once confirmed, LoginAct starts and the
		// session row is already gone.
		settings.findViewById(R.id.btn_logout).performClick();
		okDialog();
		nextStarted(settings, LoginAct.class);
		assertFalse(Backend.rows("sessions").contains(sessionid));
	}

	@Test
	public void nightModeSurvivesARestart() throws Exception {
		MainAct main = centre();
		main.findViewById(R.id.pc_settings).performClick();
		PersonalSettings settings = Robolectric.buildActivity(PersonalSettings.class,
				nextStarted(main, PersonalSettings.class)).setup().get();
		((SwitchCompat) settings.findViewById(R.id.night_model_settings)).setChecked(true);
		settings.onBackPressed();
		Robolectric.buildActivity(MainAct.class, nextStarted(settings, MainAct.class)).setup();
		BaseActivity.themeMode = 0; // a new process
		main = Robolectric.setupActivity(MainAct.class);
		main.findViewById(R.id.main_personal_centerbar).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.pc_settings).performClick();
		settings = Robolectric.buildActivity(PersonalSettings.class, nextStarted(main, PersonalSettings.class)).setup().get();
		assertTrue(((SwitchCompat) settings.findViewById(R.id.night_model_settings)).isChecked());
		// themeMode was reset, so the switch state and the night background must come from saved
		// settings.
		assertEquals(settings.getResources().getColor(R.color.act_bg_night),
				((ColorDrawable) settings.findViewById(R.id.settings_night_layout).getBackground()).getColor());
	}

	@Test
	public void settingsChangeTheTextSizeAndThePasswordAndSendFeedback() throws Exception {
		MainAct main = centre();
		main.findViewById(R.id.pc_settings).performClick();
		ActivityController<PersonalSettings> open = Robolectric.buildActivity(PersonalSettings.class,
				nextStarted(main, PersonalSettings.class)).setup();
		PersonalSettings settings = open.get();
		TextView size = (TextView) settings.findViewById(R.id.text_size_settings);
		float before = size.getTextSize();
		settings.findViewById(R.id.settings_text_size_layout).performClick();
		TextSizeSetting text = Robolectric.buildActivity(TextSizeSetting.class,
				nextStarted(settings, TextSizeSetting.class)).setup().get();
		// The third choice must finish the picker. Pausing and resuming the open settings screen
		// refreshes its label, and a new settings screen must draw the label larger than before.
		tap(text, R.id.list_choice, 2);
		assertTrue(text.isFinishing());
		open.pause().resume();
		assertEquals("大", size.getText().toString());
		PersonalSettings again = Robolectric.setupActivity(PersonalSettings.class);
		assertTrue(((TextView) again.findViewById(R.id.text_size_settings)).getTextSize() > before);

		settings.findViewById(R.id.settings_feedback).performClick();
		FeedbackAct feedback = Robolectric.buildActivity(FeedbackAct.class, nextStarted(settings, FeedbackAct.class))
				.setup().get();
		// Empty feedback is refused with a toast. With text, the feedback is sent, the screen
		// finishes and the feedbacks rows hold it.
		feedback.findViewById(R.id.title_bar_ok_btn).performClick();
		waitForToast("请输入反馈内容");
		((EditText) feedback.findViewById(R.id.edit_text)).setText("希望多出题");
		feedback.findViewById(R.id.title_bar_ok_btn).performClick();
		waitFor(feedback::isFinishing);
		assertTrue(Backend.rows("feedbacks").contains("希望多出题"));

		settings.findViewById(R.id.settings_edit_pwd).performClick();
		ModifyPwdAct pwd = Robolectric.buildActivity(ModifyPwdAct.class, nextStarted(settings, ModifyPwdAct.class))
				.setup().get();
		// An empty new password is refused. Matching entries finish the screen, and signing in
		// with the new password must then work.
		pwd.findViewById(R.id.btnDone_act_reset_password).performClick();
		waitForToast("请输入新密码");
		((EditText) pwd.findViewById(R.id.etPassword_act_reset_password)).setText("654321");
		((EditText) pwd.findViewById(R.id.etRepeat_act_reset_password)).setText("654321");
		pwd.findViewById(R.id.btnDone_act_reset_password).performClick();
		waitFor(pwd::isFinishing);
		signIn("654321");
	}

	@Test
	public void signInShowsTheDaysAndTheProvinceListReturnsAName() throws Exception {
		loadUser();
		MainAct main = signedIn();
		SignAct sign = Robolectric.setupActivity(SignAct.class);
		TextView text = (TextView) sign.findViewById(R.id.sign_text_errmsg);
		// The sign-in text must report one day, and the signins rows must record course 2001.
		waitFor(() -> text.getText().toString().contains("坚持了1天"));
		assertTrue(Backend.rows("signins").contains("2001"));

		SelectProvince provinces = Robolectric.setupActivity(SelectProvince.class);
		// The first province row must return its name under the adress extra.
		tap(provinces, R.id.country_lvcountry, 0);
		assertEquals("安徽", shadowOf(provinces).getResultIntent().getStringExtra("adress"));
		main.finish();
	}
}
