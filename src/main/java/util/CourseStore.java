/*
 * Parses the "list" array of a server answer into Course objects with Gson and writes them into
 * the signed-in Account, as available or as expired courses, then saves the account through App.
 * Each save replaces the whole list, and an answer without a "list" array stores an empty list.
 */
package util;

import android.content.Context;

import cn.selvenor.App;
import cn.selvenor.domain.Account;
import cn.selvenor.domain.Course;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 保存登录后获取的我的课程与过期课程 */
public class CourseStore {

	private static List<Course> parse(JSONObject json) {
		List<Course> courses = new ArrayList<Course>();
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each element is turned back into JSON text and read by Gson into a Course, keeping
			// the array's order.
			courses.add(new Gson().fromJson(list.optJSONObject(i).toString(), Course.class));
		}
		return courses;
	}

	public static void saveCourses(Context context, JSONObject json) {
		Account account = App.getUser(context);
		account.setAvailableCourses(parse(json));
		App.saveAccount(context, account);
	}

	public static void saveExpiredCourses(Context context, JSONObject json) {
		Account account = App.getUser(context);
		account.setExpiredCourses(parse(json));
		App.saveAccount(context, account);
	}
}
