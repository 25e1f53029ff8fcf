/*
 * Opens the course-choice screen with its courses as extras, and loads an exam's courses and tab
 * bar for a handler. loadCategory posts the session, user id, market and category to
 * /exam/findUserInterestCourse. A zero errcode turns interestExam into a HomeSelectCourse, adds
 * isShowUnit, and sends it to the handler. Any other errcode shows errmsg, bad JSON shows the
 * unknown-error text and a failed request shows the network-error text; none of these send a
 * message.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.selvenor.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Choosing a course of an exam: a screen of the other version that this program only opens (it
 * shows it empty), and the loading of an exam's courses and tab bar for the main screen.
 */
public class SelectSubjectActivity extends BaseActivity {

	public static void start(Context context, List<HomeSelectCourse.CourseListBean> courses, String categoryId,
			int position, int type) {
		// The course list travels as Gson JSON under courseList, so the receiver must parse it
		// back with the same bean type.
		context.startActivity(new Intent(context, SelectSubjectActivity.class)
				.putExtra("courseList", new Gson().toJson(courses)).putExtra("categoryId", categoryId)
				.putExtra("position", position).putExtra("type", type));
	}

	/** Loads the exam as the user's chosen one; the handler gets message 1824 with it. */
	public static void loadCategory(final Context context, final Handler handler, String categoryId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.getUser(context).getSessionid());
		map.put("uid", App.getUser(context).getUid());
		map.put("market", App.market);
		map.put("categoryId", categoryId);
		HttpRequest.send(context, "SelectSubjectActivity", App.baseUrl + "/exam/findUserInterestCourse", "考试及科目",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject o = new JSONObject(response);
							// A missing errcode reads as 0 through optInt, so an answer without
							// one counts as success.
							if (o.optInt("errcode") != 0) {
								Toast.makeText(context, o.optString("errmsg"), Toast.LENGTH_SHORT).show();
								return;
							}
							// getJSONObject throws when interestExam is absent, which ends in the
							// unknown-error toast.
							HomeSelectCourse exam = new Gson().fromJson(o.getJSONObject("interestExam").toString(),
									HomeSelectCourse.class);
							// isShowUnit sits beside interestExam, not inside it, so it is set
							// after parsing; if absent it becomes 0.
							exam.setIsShowUnit(o.optInt("isShowUnit"));
							// The parsed exam rides as the message's obj; the handler must
							// recognise 1824.
							handler.obtainMessage(1824, exam).sendToTarget();
						} catch (JSONException e) {
							Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
