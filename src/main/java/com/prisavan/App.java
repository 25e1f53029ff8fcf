/*
 * Holds the static state the com.prisavan screens share: the backend address, flags, the pending
 * tab and course, and which screen class is on top. Account lookup and finishing every activity
 * are passed on to cn.selvenor.App. BaseActivity sets the top-screen record as screens resume and
 * pause, and isActivityOnTop reads it. The installation id is created on its first request and
 * stored in the default preferences.
 */
package com.prisavan;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import cn.selvenor.domain.Account;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.HomeSelectCourse;

import java.util.UUID;

/**
 * The other version's App, for its two screens: their shared state. The account, the market and
 * the open activities are cn.selvenor.App's.
 */
public class App {

	private static final App instance = new App();
	/** The backend's base address (reached through the JVM proxy). */
	public static String baseUrl = "http://api.examstudy.test";
	/**
	 * Copied once when this class loads, so a later change to cn.selvenor.App.market is not seen
	 * here.
	 */
	public static String market = cn.selvenor.App.market;
	public static boolean offlineMode, firstStart, isMember, isVisitor, tabFlagsReset, adChanged, adShown;
	public static boolean adEnabled = true;
	public static String memberCourseId;
	public static HomeSelectCourse.CourseListBean pendingClassCourse;
	/** -1 none; 9527 ask for the pending exam's classes; 9528 show tab 5; else a tab type. */
	public static int pendingTab = -1;
	public static int currentTab;
	public static int pendingCourseId = -1;
	public static HomeSelectCourse pendingExam;
	private static Class<?> topActivity;

	public HomeSelectCourse homeSelectCourse;
	public HomeSelectCourse.CourseListBean currentCourse;
	public boolean gioBindEnabled;

	public static App getInstance() {
		return instance;
	}

	public static Account getUser(Context context) {
		return cn.selvenor.App.getUser(context);
	}

	/** Called by the screens as they come to the front and leave it. */
	public static void setTopActivity(Activity activity, boolean resumed) {
		// A pause clears the record only when the pausing screen's class is the one recorded, so a
		// late pause cannot erase a newer top; e.g. after B resumes, A pausing leaves B.
		if (resumed) {
			topActivity = activity.getClass();
		} else if (topActivity == activity.getClass()) {
			topActivity = null;
		}
	}

	public static boolean isActivityOnTop(Class<?> type) {
		// Compares classes, so two open instances of one screen class count as the same screen.
		return topActivity == type;
	}

	public static void exitApp() {
		cn.selvenor.App.finishAllActivities();
	}

	/** An id of this installation, made once and kept in the preferences. */
	public static String getPhoneUuid(Context context) {
		String id = PreferenceManager.getDefaultSharedPreferences(context).getString("phone_uuid", null);
		// Only the first call makes a UUID; later calls return the stored text, which apply()
		// makes readable at once even before it reaches disk.
		if (id == null) {
			id = UUID.randomUUID().toString();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("phone_uuid", id).apply();
		}
		return id;
	}

	/** The main screen's start and end need nothing kept here. */
	public void onMainCreate() {
	}

	public void onMainDestroy() {
	}

	/** This program keeps no download tasks, so there are none to reset. */
	public void resetDownloadTasks() {
	}

	public void bindMainActivity(MainActivity activity) {
	}

	public void releaseMainActivity() {
	}
}
