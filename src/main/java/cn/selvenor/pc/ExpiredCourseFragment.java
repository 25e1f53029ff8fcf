/*
 * Expired-course tab of my courses. Tapping a course fetches the user's restudy applications, then
 * opens SubmitRestudy with the course and that list.
 */
package cn.selvenor.pc;

import android.content.Intent;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import cn.selvenor.App;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.RestudyCourse;
import util.ApiRequest;

/** 我的课程（过期）：点选一门课程，读取我的重学申请后进入递交重学 */
public class ExpiredCourseFragment extends CourseListFragment {

	@Override
	List<Course> courses() {
		// Uses the account's expired course list as it is.
		return App.getUser(getActivity()).getExpiredCourses();
	}

	@Override
	void open(final Course course) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(getActivity()).getSessionid());
		params.put("uid", App.getUser(getActivity()).getUid());
		ApiRequest.send("http://api2.bkw.cn/Api/myrestudy.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Starts empty, so if the response cannot be parsed, SubmitRestudy still opens
				// with an empty list.
				ArrayList<RestudyCourse> restudy = new ArrayList<RestudyCourse>();
				try {
					restudy = new Gson().fromJson(new JSONObject(response).getJSONArray("list").toString(),
							new TypeToken<ArrayList<RestudyCourse>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The response may arrive after the fragment has left its activity, in which case
				// nothing is opened.
				if (getActivity() != null) {
					startActivity(new Intent(getActivity(), SubmitRestudy.class).putExtra("course", course)
							.putExtra("restudycourse", restudy));
				}
			}
		}, null);
	}
}
