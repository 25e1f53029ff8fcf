/*
 * Walks the app through two starts. The first goes from SplashAct through the skip button, the
 * login screen's dialog and a password sign-in to whatever screen comes next; the second starts
 * again from SplashAct with the saved login. show builds each screen, lets it run for a second,
 * draws its decor view into a bitmap and writes a numbered PNG. follow waits for the screen the
 * previous one started and shows it.
 */
package cn.selvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import backend.Backend;
import cn.selvenor.main.SplashAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app from its launcher under Robolectric against the
 * backend stand-in loaded from stubs/server/seed.json, prints each screen it reaches and saves a
 * screenshot of each under target/screens/. Not a test: surefire runs it only when named.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	private int shot;

	private Activity show(Class<? extends Activity> screen, Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Waits one wall-clock second while running the main looper, so answers that arrive in
		// that time are drawn.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and NATIVE graphics mode makes the
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// shot numbers the files in the order the screens are shown, so the first is
		// 1-SplashAct.png.
		File file = new File("target/screens/" + (++shot) + "-" + screen.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + shot + ": " + screen.getName() + "  (" + file + ")");
		return activity;
	}

	@SuppressWarnings("unchecked")
	private Activity follow(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Loads the class named in the started intent and builds it with that intent.
		return show((Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
	}

	@Test
	public void start() throws Exception {
		Backend.loadSeed();
		grantPermissions();
		Activity splash = show(SplashAct.class, null);
		splash.findViewById(R.id.skip).performClick();
		Activity login = follow(splash);
		// The latest dialog is closed through its okuse_tv view before the login button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.okuse_tv).performClick();
		login.findViewById(R.id.bkw_logbtn).performClick();
		Activity password = follow(login);
		((EditText) password.findViewById(R.id.txt_password)).setText(PASSWORD);
		((EditText) password.findViewById(R.id.txt_account)).setText(USER);
		password.findViewById(R.id.btn_login).performClick();
		follow(password);
		System.out.println("second start, with the login saved by the first:");
		// Backend is not reset in between, so the second start finds the store and preferences the
		// first one left.
		follow(show(SplashAct.class, null));
	}
}
