/*
 * Builds a list holding at most one exam and relays a pick made on a child screen back to whoever
 * opened this one. onCreate fills examList from MainAct.selectedExam before initViews runs, so the
 * adapter sees that row from the start. Tapping a row opens SelectExamAct for a result. A
 * RESULT_OK reply is forwarded unchanged and this screen finishes.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.course.SelectExamAct;
import cn.selvenor.domain.Exam;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;

/**
 * 考试类型列表：列出应用所持有的考试（当前考试 MainAct.selectedExam），选中后打开其子考试列表
 * SelectExamAct，并把选中的 exam 结果（RESULT_OK）交回给打开者。
 */
public class ExamTypeListAct extends BaseActivity implements View.OnClickListener {
	protected ListView listView;
	protected ExamTypeAdapter adapter;
	/**
	 * The adapter is built on this same list, so it must be filled before initViews; with no
	 * selected exam it stays empty and no rows show.
	 */
	protected List<Exam> examList = new ArrayList<Exam>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		if (MainAct.selectedExam != null) {
			examList.add(MainAct.selectedExam);
		}
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.activity_exam_type_list);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("选择考试");
		listView = (ListView) findViewById(R.id.list_exam);
		adapter = new ExamTypeAdapter(context, R.layout.item_select_unit, examList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SelectExamAct.class);
				intent.putExtra("exam", (Exam) parent.getItemAtPosition(position));
				// Type 0 asks SelectExamAct to list the child exams and return the chosen one with
				// RESULT_OK.
				intent.putExtra("type", 0);
				// The request code is never checked in onActivityResult, so the result of any
				// activity started here is handled the same way.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's menu button does anything, acting as back; clicks from any other
		// view are ignored.
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, keeps this screen open for another pick; data is
		// passed on as received, so its exam extra reaches this screen's opener.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 考试列表项：考试名称 */
	public static class ExamTypeAdapter extends ArrayAdapter<Exam> {
		private final int layout;

		public ExamTypeAdapter(Context context, int layout, List<Exam> exams) {
			super(context, layout, exams);
			this.layout = layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list offers one, otherwise the given layout is
			// inflated; that layout must contain an itemTitle TextView.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(layout, parent, false);
			((TextView) view.findViewById(R.id.itemTitle)).setText(getItem(position).getTitle());
			return view;
		}
	}
}
