/*
 * Variant of ExamTypeListAct that uses its own layout and, when an exam is tapped, opens
 * SwitchExamAct with that exam for a result. listView, adapter, examList and the menu-button click
 * handling all come from the superclass.
 */
package cn.selvenor.course;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selvenor.R;
import cn.selvenor.domain.Exam;
import cn.selvenor.pc.ExamTypeListAct;

public class SwitchClassAct extends ExamTypeListAct {
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_switch_class);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.list_exam);
		adapter = new ExamTypeAdapter(context, R.layout.item_select_unit, examList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Exam exam = (Exam)parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SwitchExamAct.class);
				intent.putExtra("exam", exam);
				startActivityForResult(intent, 0);
			}
		});
	}
}
