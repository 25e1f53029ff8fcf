/*
 * Signs in and drives MainAct. Tests cover the course data it loads after starting, restoring exam
 * and course from preferences once server data is gone, switching tabs from the bottom bar, and
 * signing out on a double back press.
 */
package cn.selvenor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.Backend;
import cn.selvenor.main.CourseFragment;
import cn.selvenor.main.LiveFragment;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.PersonalCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** MainAct after a sign-in. */
public class MainActTest extends AppTest {

	/**
	 * Idles the main looper first so pending fragment transactions commit before the fragment in
	 * main_content is looked up.
	 */
	private static Fragment shown(MainAct main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void opensOnTheCourseTabAndLoadsTheUsersData() throws Exception {
		loadUser();
		Intent intent = signIn(PASSWORD);
		MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
		App app = App.getInstance();
		// Profile, course and project data arrive asynchronously, so all four conditions are
		// awaited together before any assertion.
		waitFor(() -> app.currentCourse != null && "小王".equals(App.getUser(main).getNickname())
				&& app.projectExists && USER.equals(App.getUser(main).getTel()));
		assertEquals(2001, app.currentCourse.getCourseId());
		CourseFragment course = (CourseFragment) shown(main);
		assertEquals("技术实务", ((TextView) course.getView().findViewById(R.id.course_title)).getText().toString());
		assertEquals("1210", MainAct.selectedExam.getId());
		waitFor(() -> MainAct.brushQuestionNumber == 10);

		main.findViewById(R.id.main_livebar).performClick();
		assertTrue(shown(main) instanceof LiveFragment);
		main.findViewById(R.id.main_personal_centerbar).performClick();
		assertTrue(shown(main) instanceof PersonalCenterFragment);
		assertTrue(main.findViewById(R.id.main_personal_centerbar).isSelected());
		assertFalse(main.findViewById(R.id.main_livebar).isSelected());
		main.findViewById(R.id.main_pagebar_new).performClick();
		assertTrue(shown(main) instanceof CourseFragment);
	}

	@Test
	public void nextStartRestoresExamAndCourseFromThePreferences() throws Exception {
		loadUser();
		Intent intent = signIn(PASSWORD);
		signedIn(intent).finish();
		// After Backend.reset() and with currentCourse cleared, only saved preferences can supply
		// the course. It must be present right after setup, with no waiting.
		Backend.reset();
		App.getInstance().currentCourse = null;

		MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
		assertEquals(2001, App.getInstance().currentCourse.getCourseId());
		assertEquals("技术实务", ((CourseFragment) shown(main)).course.getCourseName());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsSignOut() throws Exception {
		loadUser();
		MainAct main = Robolectric.buildActivity(MainAct.class, signIn(PASSWORD)).setup().get();
		String sessionid = App.getUser(main).getSessionid();
		assertTrue(Backend.rows("sessions").contains(sessionid));
		// The first press only shows a toast and keeps the activity. The second finishes it, and
		// the session row disappears later, so that last check waits.
		main.onBackPressed();
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		waitFor(() -> !rows("sessions").contains(sessionid));
	}
}
