/*
 * Shows one knowledge point from intent extras: title, page position, study count, and HTML intro
 * plus content loaded with images. Tapping one of three sign buttons returns that button's value
 * as mastervalue, together with the same kpid, and finishes.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.pic.HtmlImageLoader;

/** 一个考点的内容；标记为重点、难点或不懂后返回新标记 */
public class KnowledgePointContentAct extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_knowledge_point_content);
		Intent in = getIntent();
		((TextView) findViewById(R.id.kp_title)).setText(in.getStringExtra("title"));
		((TextView) findViewById(R.id.kp_page)).setText(in.getStringExtra("currentpage") + "/"
				+ in.getStringExtra("countpage") + "  已学习" + in.getStringExtra("learningtimes") + "次");
		// Intro and content are joined with a line break into one HTML string for the image
		// loader.
		new HtmlImageLoader(this, (TextView) findViewById(R.id.kp_content),
				in.getStringExtra("intro") + "<br/>" + in.getStringExtra("content"), false);
		findViewById(R.id.kp_sign_1).setOnClickListener(this);
		findViewById(R.id.kp_sign_2).setOnClickListener(this);
		findViewById(R.id.kp_sign_3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// kp_sign_1 gives "1" and kp_sign_2 gives "2"; any other clicked view falls through to
		// "3".
		String sign = v.getId() == R.id.kp_sign_1 ? "1" : v.getId() == R.id.kp_sign_2 ? "2" : "3";
		// kpid is echoed back so the caller can tell which point the mark belongs to.
		setResult(RESULT_OK, new Intent().putExtra("mastervalue", sign).putExtra("kpid",
				getIntent().getStringExtra("kpid")));
		finish();
	}
}
