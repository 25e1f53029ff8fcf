/*
 * Tests the app's start: the first-run guide in SplashAct, the saved-login and no-network paths,
 * LogInActivity's agreement dialog, and the two agreement pages. Each test starts a screen with
 * Robolectric and checks, through nextStarted, which screen it opens next. State carries between
 * screens through the default shared preferences, the saved login and the shadowed
 * ConnectivityManager. Lifecycle calls on a kept ActivityController stand in for the user leaving
 * a screen and coming back.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import cn.selvenor.account.LoginAct;
import cn.selvenor.account.RegisterEmailAct;
import cn.selvenor.account.UserAgreementAct;
import cn.selvenor.main.LogInActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.PrivacyPolicyAct;
import cn.selvenor.main.SplashAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** SplashAct, LogInActivity and the two agreement pages. */
public class StartTest extends AppTest {

	@Test
	public void firstOpenShowsFourGuidePagesThenLogInActivity() {
		// With fresh preferences the splash shows a four-page guide. Its start button stays hidden
		// until the last page, index 3.
		SplashAct splash = Robolectric.setupActivity(SplashAct.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.act_splash_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		View start = splash.findViewById(R.id.act_splash_viewpager_btn);
		assertNotEquals(View.VISIBLE, start.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		nextStarted(splash, LogInActivity.class);

		// the guide shows once: the next start goes on to the login check
		SplashAct again = Robolectric.setupActivity(SplashAct.class);
		// The second start skips the guide, so the guide's pager is GONE.
		assertEquals(View.GONE, again.findViewById(R.id.act_splash_viewpager).getVisibility());
	}

	@Test
	public void skipOpensLogInActivity() {
		SplashAct splash = Robolectric.setupActivity(SplashAct.class);
		splash.findViewById(R.id.skip).performClick();
		nextStarted(splash, LogInActivity.class);
	}

	@Test
	public void noNetworkAlertOpensSettingsOrQuits() throws Exception {
		// A saved password login gives the splash something to continue with once the network is
		// back.
		loadUser();
		savePasswordLogin(PASSWORD);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored at the end. Setting null makes the
		// splash see no network and show its alert.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashAct other = Robolectric.setupActivity(SplashAct.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());

		// The controller is kept so the lifecycle can be driven again after the user returns from
		// settings.
		ActivityController<SplashAct> controller = Robolectric.buildActivity(SplashAct.class).setup();
		SplashAct splash = controller.get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// network turned on in the settings: back on the splash, the saved login goes on
		shadowOf(cm).setActiveNetworkInfo(network);
		// This stop, restart and resume sequence stands for coming back from settings. With a
		// network again, the saved login goes on to MainAct.
		controller.pause().stop().restart().start().resume();
		nextStarted(splash, MainAct.class);
	}

	@Test
	public void savedPasswordLoginSignsInAndOpensMainAct() throws Exception {
		loadUser();
		// a password changed since then is refused, and the start goes on to LogInActivity
		savePasswordLogin("oldpass1");
		nextStarted(Robolectric.setupActivity(SplashAct.class), LogInActivity.class);

		savePasswordLogin(PASSWORD);
		SplashAct splash = Robolectric.setupActivity(SplashAct.class);
		nextStarted(splash, MainAct.class);
		// The user's courses are split into lists: 2001 is the one available course and 2002 is
		// expired.
		assertEquals(1, App.getUser(splash).getAvailableCourses().size());
		assertEquals(2001, App.getUser(splash).getAvailableCourses().get(0).getCourseId());
		assertEquals(2002, App.getUser(splash).getExpiredCourses().get(0).getCourseId());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutSavedLoginOpensLogInActivityAfterDelay() {
		// Marking the app as opened before skips the guide. The timing check then shows the splash
		// waits at least 1400 ms before opening LogInActivity.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("isFirstOpen", false).commit();
		long begin = System.currentTimeMillis();
		SplashAct splash = Robolectric.setupActivity(SplashAct.class);
		nextStarted(splash, LogInActivity.class);
		assertTrue(System.currentTimeMillis() - begin >= 1400);
	}

	/**
	 * Finds the first occurrence of title in the text's spans and clicks the ClickableSpan over
	 * its first character. The title must be present in the text.
	 */
	private static void clickSpan(TextView text, String title) {
		Spanned spanned = (Spanned) text.getText();
		int at = spanned.toString().indexOf(title);
		spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
	}

	@Test
	public void logInActivityNeedsTheAgreementFirst() {
		// On start the agreement dialog is showing. Its two links open the agreement pages without
		// closing the dialog.
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		android.app.Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		TextView content = (TextView) agreement.findViewById(R.id.content_tv);
		clickSpan(content, "《用户协议》");
		nextStarted(login, UserAgreementAct.class);
		clickSpan(content, "《隐私政策》");
		nextStarted(login, PrivacyPolicyAct.class);

		// declined: the buttons bring the dialog back instead of opening a screen
		agreement.findViewById(R.id.notuse_tv).performClick();
		login.findViewById(R.id.bkw_logbtn).performClick();
		assertNull(shadowOf(login).getNextStartedActivity());
		android.app.Dialog again = ShadowDialog.getLatestDialog();
		// A fresh dialog instance is shown, not the dismissed one. Accepting it hides it, and
		// after that the buttons open their screens.
		assertNotSame(agreement, again);
		again.findViewById(R.id.okuse_tv).performClick();
		assertFalse(again.isShowing());

		login.findViewById(R.id.bkw_regist).performClick();
		nextStarted(login, RegisterEmailAct.class);
		login.findViewById(R.id.bkw_logbtn).performClick();
		nextStarted(login, LoginAct.class);
		clickSpan((TextView) login.findViewById(R.id.userpt_tv), "《隐私政策》");
		nextStarted(login, PrivacyPolicyAct.class);

		// Back from LogInActivity finishes it rather than returning to an earlier screen.
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void agreementPagesLoadTheirPageAndBackCloses() {
		// Each page's WebView loads the path that belongs to it, and its back button finishes the
		// page.
		for (Class<? extends android.app.Activity> page : java.util.Arrays.asList(UserAgreementAct.class, PrivacyPolicyAct.class)) {
			android.app.Activity act = Robolectric.setupActivity(page);
			String url = shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
			assertTrue(url, url.endsWith(page == UserAgreementAct.class ? "/api/statement.htm" : "/api/privacy.htm"));
			act.findViewById(R.id.bkw_agreement_back).performClick();
			assertTrue(act.isFinishing());
		}
	}
}
