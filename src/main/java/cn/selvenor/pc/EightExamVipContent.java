/*
 * Shows one course from the "vip" extra: its name and its formatted end time. A buy button opens
 * EightExamBuyVip with the same Vip. If the extra is missing, an error dialog appears and
 * confirming it finishes the activity. The early return keeps showVipInfo from reading a null vip.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Vip;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ConfirmDialog.DialogClickListener;

import util.DateUtils;

public class EightExamVipContent extends BaseActivity {
	private Vip vip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);//存储当前activity供后面finish之用
		setContentView(R.layout.act_eight_exam_vip_content);
		vip = (Vip) getIntent().getSerializableExtra("vip");
		if(vip==null){
			showMessageDialog("发生错误", new DialogClickListener() {
				@Override
				public void onClick(int eventType, View view) {
					//「确定」事件，直接finish当前界面
					finish();
				}
			});
			return;
		}
		showVipInfo();
	}
	private void showVipInfo(){
		TextView textView = (TextView) findViewById(R.id.act_eight_exam_vip_content_title);
		textView.setText(vip.getCoursename());
		
		TextView timeView = (TextView) findViewById(R.id.act_eight_exam_vip_content_time);
		timeView.setText(DateUtils.formatDate(vip.getEndtime()));

	}
	/**
	 * Has the public View-argument signature that android:onClick handlers require. It passes the
	 * same Vip on, so the buy screen requests periods for its courseid.
	 */
	public void btnClickToBuy(View view){
		Intent intent = new Intent(context, EightExamBuyVip.class).putExtra("vip", vip);//设置vip的内容
		startActivity(intent);
	}
}
