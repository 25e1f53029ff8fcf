/*
 * Process-wide state hub. onCreate records the single instance, clears the cached account and the
 * activity registry, and builds the Volley ImageLoader read through App.imageLoader, so image
 * loading needs onCreate to have run. Screens register with addActivity so the finish methods can
 * close them together. The signed-in Account is loaded lazily from default shared preferences as
 * JSON and written back by saveAccount. Public fields carry the current course, question, paper
 * and flags between screens.
 */
package cn.selvenor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import cn.selvenor.domain.Account;
import cn.selvenor.domain.Comment;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import util.ApiRequest;

/**
 * The application: the signed-in account, the open activities and the state that screens share.
 */
public class App extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static App instance;
	/**
	 * Memory cache for getUser; saveAccount replaces it.
	 */
	private static Account account;
	/**
	 * Holds registered activities until one of the finish methods removes them; addActivity skips
	 * an activity that is already listed.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	/** 渠道号 */
	public static String market = "399";

	/** 网络图片 */
	public static ImageLoader imageLoader;

	/**
	 * Shared between screens through getInstance(). These fields are not saved, so a new process
	 * starts with them empty.
	 */
	public Course currentCourse;
	public Comment currentComment;
	public Question currentQuestion;
	public android.os.Bundle homeState;
	public boolean mainStarted;
	public boolean projectExists;
	public cn.selvenor.domain.Unit currentUnit;
	public cn.selvenor.domain.TestPaper testPaper, currentTestPaper;
	public cn.selvenor.domain.TestPaperNew testPaperNew, currentPaper;
	public boolean paperLoaded, confirmOnExit, inLearning;
	public List<Question> scoreQuestions;
	public boolean skipProjectSync;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		account = null;
		activities.clear();
		imageLoader = new ImageLoader(ApiRequest.queue(), new ImageLoader.ImageCache() {
			// Holds at most 20 bitmaps, because LruCache counts entries when sizeOf is not
			// overridden; the least recently used bitmap is dropped first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static App getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void finishAllActivities() {
		// Loops over a copy so the registry can change while activities finish, then empties it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public static void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes every registered activity that is an instance of type, subclasses included. It
	 * loops over a copy because finishActivity removes entries.
	 */
	public static void finishActivities(Class<?> type) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (type.isInstance(activity)) {
				finishActivity(activity);
			}
		}
	}

	public static Account getUser(Context context) {
		// Loaded once. With nothing stored, a blank Account is cached and returned, so callers get
		// an object even before sign-in.
		if (account == null) {
			String json = PreferenceManager.getDefaultSharedPreferences(context).getString("account", null);
			account = json == null ? new Account() : new Gson().fromJson(json, Account.class);
		}
		return account;
	}

	/**
	 * Updates the cache and the stored JSON together. apply() writes in the background, but the
	 * in-memory copy is current at once.
	 */
	public static void saveAccount(Context context, Account value) {
		account = value;
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("account", new Gson().toJson(value)).apply();
	}

	/** MainAct sets mainStarted itself and nothing reads it: nothing more is kept. */
	public void onMainCreated() {
	}

	public void onMainDestroyed() {
	}
}
