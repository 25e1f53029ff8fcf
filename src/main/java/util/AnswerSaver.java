/*
 * Holds one daemon Timer that runs a caller's task every PERIOD, and posts the session, user,
 * current course, learn type and id to the server through ApiRequest. start cancels any running
 * timer first, so one instance has at most one live schedule; stop can be called any number of
 * times, with or without a prior start.
 */
package util;

import android.content.Context;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import cn.selvenor.App;

/** 学习心跳：每分钟运行一次任务，任务经 report 向服务器报告正在学习（课程、学习类型） */
public class AnswerSaver {
	/**
	 * Sixty seconds in milliseconds, used as both the first delay and the repeat interval.
	 */
	static final long PERIOD = 60 * 1000;
	private final Context context;
	private Timer timer;

	public AnswerSaver(Context context) {
		// Keeps the application context, so a held instance does not hold on to the activity that
		// created it.
		this.context = context.getApplicationContext();
	}

	public void start(TimerTask task) {
		stop();
		timer = new Timer(true);
		// The first run comes one PERIOD (60 000 ms) after start, not at once, and repeats every
		// 60 000 ms after that.
		timer.schedule(task, PERIOD, PERIOD);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	/** 报告正在学习的视频或频道 id */
	public void report(String id, String learnType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// An empty courseid is sent when no course is current, rather than failing on the null
		// course.
		params.put("courseid", App.getInstance().currentCourse == null ? "" : "" + App.getInstance().currentCourse.getCourseId());
		params.put("type", learnType);
		params.put("code", id);
		ApiRequest.send("http://api.study.example/App/setonline.ashx", params, null, null);
	}

	/** 答题进度：无人读取，不保存 */
	public void submit(HashMap<String, String> progress, String learnType) {
	}
}
