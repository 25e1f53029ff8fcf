/*
 * Times one study span: start stamps the clock, and stop turns the elapsed whole seconds into one
 * report. The report is for the course set here, or else App's current course. A stop without a
 * start, or one under a second, sends nothing.
 */
package util;

import android.app.Activity;

import java.util.HashMap;

import cn.selvenor.App;
import cn.selvenor.domain.Course;

/** 学习计时：从 start 到 stop 的秒数记入课程该学习类型的学习时间 */
public class LearnRecorder {
	private final Activity activity;
	private final String learnType;
	private Course course;
	private long since;

	public LearnRecorder(Activity activity, String learnType) {
		this.activity = activity;
		this.learnType = learnType;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public void start() {
		since = System.currentTimeMillis();
	}

	public void stop() {
		Course c = course != null ? course : App.getInstance().currentCourse;
		// since is 0 when not started. 90 500 ms elapsed gives 90 seconds, because the remainder
		// is dropped.
		long seconds = since == 0 ? 0 : (System.currentTimeMillis() - since) / 1000;
		// Cleared before the checks, so a second stop without a new start sends nothing.
		since = 0;
		// A course id of 0 is treated the same as no course.
		if (c == null || c.getCourseId() == 0 || seconds <= 0) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(activity).getSessionid());
		params.put("uid", App.getUser(activity).getUid());
		params.put("courseid", String.valueOf(c.getCourseId()));
		params.put("type", learnType);
		params.put("times", String.valueOf(seconds));
		ApiRequest.send("http://api.study.example/App/setremainder.ashx", params, null, null);
	}
}
