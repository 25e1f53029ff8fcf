/*
 * Tests the password sign-in screen: refusing empty fields and a wrong password, and storing the
 * user with split course lists after the right one. It also checks how the remember-password
 * checkbox decides what a fresh LoginAct pre-fills and where SplashAct goes next.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.selvenor.account.LoginAct;
import cn.selvenor.main.LogInActivity;
import cn.selvenor.main.SplashAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** LoginAct: the password sign-in. */
public class LoginTest extends AppTest {

	@Test
	public void emptyAccountOrPasswordIsRefused() {
		// Either field left empty on its own gives the same toast, checked here account first,
		// then password.
		typeAndLogin("", PASSWORD);
		waitForToast("账号和密码不能为空");
		typeAndLogin(USER, "");
		waitForToast("账号和密码不能为空");
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		loadUser();
		LoginAct login = typeAndLogin(USER, "654321");
		waitForToast("用户名或密码错误");
		// A refused sign-in must not start any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordSignsInStoresCoursesAndRemembersIt() throws Exception {
		loadUser();
		signIn(PASSWORD);
		assertEquals("1001", App.getUser(RuntimeEnvironment.getApplication()).getUid());
		// The signed-in user's courses are split into available and expired lists, and the first
		// entry of each is checked.
		assertEquals(2001, App.getUser(RuntimeEnvironment.getApplication()).getAvailableCourses().get(0).getCourseId());
		assertEquals(2002, App.getUser(RuntimeEnvironment.getApplication()).getExpiredCourses().get(0).getCourseId());

		// A new LoginAct must read the remembered account, password and checked box back.
		LoginAct next = Robolectric.setupActivity(LoginAct.class);
		assertEquals(USER, ((EditText) next.findViewById(R.id.txt_account)).getText().toString());
		assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.txt_password)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.remember_pwd)).isChecked());
	}

	@Test
	public void uncheckedRememberLeavesThePasswordEmpty() throws Exception {
		loadUser();
		LoginAct login = Robolectric.setupActivity(LoginAct.class);
		((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(false);
		login.finish();
		grantPermissions();
		((EditText) login.findViewById(R.id.txt_account)).setText(USER);
		((EditText) login.findViewById(R.id.txt_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// A started screen means the sign-in finished, so its choice not to remember the password
		// has been applied by now.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		LoginAct next = Robolectric.setupActivity(LoginAct.class);
		assertEquals(USER, ((EditText) next.findViewById(R.id.txt_account)).getText().toString());
		// Only the password is forgotten; the account is still filled in.
		assertEquals("", ((EditText) next.findViewById(R.id.txt_password)).getText().toString());
		assertFalse(((CheckBox) next.findViewById(R.id.remember_pwd)).isChecked());
		// with no password saved, the next start goes on to LogInActivity
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("isFirstOpen", false).commit();
		nextStarted(Robolectric.setupActivity(SplashAct.class), LogInActivity.class);
	}
}
