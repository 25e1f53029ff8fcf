package util;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** 定时保存答题进度（试卷、当前题、知识点、单元）到本地，按学习类型分别保存 */
public class AnswerSaver {

	private final Context context;
	private Timer timer;

	public AnswerSaver(Context context) {
		this.context = context.getApplicationContext();
	}

	public void schedule(TimerTask task) {
		cancel();
		timer = new Timer(true);
		timer.schedule(task, 10000, 10000);
	}

	public void submit(HashMap<String, String> progress, String learnType) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("answer_progress_" + learnType, new JSONObject(progress).toString()).apply();
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
