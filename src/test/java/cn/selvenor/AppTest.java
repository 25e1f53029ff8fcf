/*
 * Base for the Robolectric tests. Before each test Backend is started and emptied, and after each
 * the app's statics and Volley queue are reset. Between these, helpers seed data, sign in and
 * wait. Every wait goes through waitFor, which idles the main looper until a condition holds or
 * ten seconds pass. Helpers that read started activities consume them, because
 * getNextStartedActivity removes the intent it returns.
 */
package cn.selvenor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import cn.selvenor.account.LoginAct;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.pc.PendingCourseHolder;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.question.KnowledgePointUnitAct;
import cn.selvenor.question.NoteEditAct;
import cn.selvenor.question.SelectUnitAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.ApiRequest;
import util.CryptoUtil;

/** Starts the backend stand-in with an empty store; helpers to wait for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * USER is an eleven-digit mobile beginning with 1 and PASSWORD has six characters, so both
	 * pass the screens' input checks; loadUser seeds this pair.
	 */
	protected static final String USER = "13800000001", PASSWORD = "123456";

	@Before
	public void emptyBackend() throws Exception {
		// Started, then emptied, so every test begins with an empty store and loads any data it
		// needs itself.
		Backend.start();
		Backend.reset();
	}

	/** The app's statics outlive a test in this JVM, not a start of the app: back to their start values. */
	@After
	public void resetStatics() {
		MainAct.noWifiDownload = false;
		MainAct.noWifiAlert = false;
		MainAct.selectedExam = null;
		AskAnswerAct.fromAskAnswer = false;
		BaseActivity.themeMode = 0;
		PendingCourseHolder.course = null;
		SelectUnitAct.getUnitList().clear(); // a list opened next waits for its own load, not this test's units
		KnowledgePointUnitAct.getKnowledgeList().clear();
		ApiRequest.queue().cancelAll(request -> true); // no answer of this test reaches the next
	}

	/** The rows of a stand-in table, as JSON. */
	protected static String rows(String table) {
		// Turns the checked exception into an AssertionError, so rows can be called inside
		// lambdas.
		try {
			return Backend.rows(table);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static boolean rowsContain(String table, String text) {
		return rows(table).contains(text);
	}

	/** A user with a running course 2001 and an expired course 2002 of exam 1210; the practice settings on offer. */
	protected static void loadUser() throws Exception {
		// The expired flag on the second enrolment is what separates course 2002 from 2001 in the
		// user's course lists.
		Backend.load("{\"users\":[{\"uid\":\"1001\",\"username\":\"" + USER + "\",\"mobile\":\"" + USER
				+ "\",\"password\":\"" + PASSWORD + "\",\"nickname\":\"小王\",\"tel\":\"" + USER + "\",\"project\":\"消防\"}],"
				+ "\"categories\":[{\"id\":1210,\"title\":\"消防工程师\"}],"
				+ "\"courses\":[{\"id\":2001,\"categoryid\":\"1210\",\"title\":\"技术实务\"},"
				+ "{\"id\":2002,\"categoryid\":\"1210\",\"title\":\"案例分析\"}],"
				+ "\"enrolments\":[{\"uid\":\"1001\",\"courseid\":\"2001\"},{\"uid\":\"1001\",\"courseid\":\"2002\",\"expired\":\"1\"}],"
				+ "\"brushnumbers\":[{\"number\":10},{\"number\":20}],\"brushmodes\":[{\"title\":\"练习模式\"},{\"title\":\"考试模式\"}]}");
	}

	/** Preferences of a password login saved by an earlier start. */
	protected static void savePasswordLogin(String password) {
		// The password is stored as CryptoUtil Base64 text, so reading it back needs the same key
		// text.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstOpen", false).putBoolean("login_state", true).putString("account_user", USER)
				.putString("account_pwd", CryptoUtil.encrypt(password, "CRYPTO_KEY_PLACEHOLDER")).commit();
	}

	/** Grants the permissions that the sign-in screens ask for. */
	protected static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Types the account and password into LoginAct and taps "log in". */
	protected static LoginAct typeAndLogin(String user, String password) {
		// Grants the permissions first, so the LoginAct built next already holds them.
		grantPermissions();
		LoginAct login = Robolectric.setupActivity(LoginAct.class);
		((EditText) login.findViewById(R.id.txt_account)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in through LoginAct and returns the MainAct intent it starts. */
	protected static Intent signIn(String password) {
		return nextStarted(typeAndLogin(USER, password), MainAct.class);
	}

	/** MainAct as a sign-in started it, once it has made a course current. */
	protected static MainAct signedIn(Intent signIn) {
		MainAct main = Robolectric.buildActivity(MainAct.class, signIn).setup().get();
		// setup alone may leave currentCourse null, so the looper is run until it is set.
		waitFor(() -> App.getInstance().currentCourse != null);
		return main;
	}

	/** Signs in; MainAct makes course 2001 current. */
	protected static MainAct signedIn() {
		return signedIn(signIn(PASSWORD));
	}

	/** The last code the stand-in texted to the mobile, as the user reads it from the SMS. */
	protected static String lastCode(String mobile) {
		String code = null;
		// Goes through the outbox rows in order and keeps the first six-digit run of the last row
		// for this mobile, so a resent code wins. For example, rows holding 123456 and then 654321
		// give "654321"; with no row, the result is null.
		for (JsonElement row : JsonParser.parseString(rows("outbox")).getAsJsonArray()) {
			Matcher m = Pattern.compile("\\d{6}").matcher(row.getAsJsonObject().get("content").getAsString());
			if (row.getAsJsonObject().get("mobile").getAsString().equals(mobile) && m.find()) {
				code = m.group();
			}
		}
		return code;
	}

	/** Runs the main looper, where Volley hands its answers, until done holds. */
	protected static void waitFor(BooleanSupplier done) {
		// The limit is ten wall-clock seconds. The condition is checked before each idle, so one
		// that is already true returns without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs what is queued on the main looper; the 10 ms sleep gives Volley's threads
			// time to post their answers there.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(Activity activity, Class<?> expected) {
		final Intent[] next = new Intent[1];
		// The returned intent is consumed even when it is of the wrong class, and then the class
		// assertion fails.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		// Compares class names and prints the whole intent when they differ.
		assertTrue(next[0].toString(), next[0].getComponent().getClassName().equals(expected.getName()));
		return next[0];
	}

	/** Waits for a toast with the text. */
	protected static void waitForToast(String text) {
		// Only the latest toast counts, so if an earlier step already left a toast with this text,
		// the wait returns at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the alert with the message and taps its button. */
	protected static void clickDialog(String message, int button) {
		// Waits until the newest dialog is a showing AlertDialog whose message is exactly this
		// text.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the looper so the click's queued work is done before the caller goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Writes a note from the explanation shown, saves it and hands it back to the screen. */
	protected static void saveNote(Activity act, String text) {
		act.findViewById(R.id.explain_note_btn).performClick();
		Intent open = nextStarted(act, NoteEditAct.class);
		NoteEditAct note = Robolectric.buildActivity(NoteEditAct.class, open).setup().get();
		((EditText) note.findViewById(R.id.edit_text)).setText(text);
		note.findViewById(R.id.title_bar_ok_btn).performClick();
		clickDialog("保存成功", AlertDialog.BUTTON_POSITIVE);
		waitFor(note::isFinishing);
		// NoteEditAct's result intent is handed to act with RESULT_OK, as the reply to the intent
		// that act started.
		shadowOf(act).receiveResult(open, Activity.RESULT_OK, shadowOf(note).getResultIntent());
	}

	/** Taps the row of a list. */
	protected static void tap(Activity act, int listId, int position) {
		// Idles first so any pending adapter update is applied before the items are built.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) act.findViewById(listId);
		// populateItems creates the child views, so getChildAt(position) exists; position is also
		// passed as the row id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
