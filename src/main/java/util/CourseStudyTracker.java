/*
 * Each start sends one online report through AnswerSaver, with an empty id and the learn type
 * given at construction; no timer is started here.
 */
package util;

import android.app.Activity;

/** 课程在学状态：开始或回到学习时向服务器报告本会话正在学习当前课程 */
public class CourseStudyTracker {
	private final AnswerSaver saver;
	private final String learnType;

	public CourseStudyTracker(Activity activity, String learnType) {
		this.saver = new AnswerSaver(activity);
		this.learnType = learnType;
	}

	public void start() {
		saver.report("", learnType);
	}

	public void stop() {
	}
}
