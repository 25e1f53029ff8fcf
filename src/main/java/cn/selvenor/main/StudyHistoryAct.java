package cn.selvenor.main;

import android.os.Bundle;
import android.widget.TextView;

import cn.selvenor.R;

/** 学习记录；extra showVideoHistory 打开其视频部分 */
public class StudyHistoryAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_study_history);
		((TextView) findViewById(R.id.act_study_history_title))
				.setText(getIntent().getBooleanExtra("showVideoHistory", false) ? "视频学习记录" : "学习记录");
	}
}
