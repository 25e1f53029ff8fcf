/*
 * Lets the user pick one sub-exam of the exam passed in the launching Intent, and acts on the pick
 * according to the "type" extra. With type 0 the pick is saved to shared preferences, optionally
 * reported to the server, and handed back both as the activity result and through the static
 * resultIntent, and then the screen closes. With type 1 the pick's id is used to fetch a course
 * list; a non-empty list opens PackageListAct, and that screen's result is passed on as this one's
 * result. readIntent must run before initViews, because the title and the list both read exam.
 */
package cn.selvenor.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Exam;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.pc.PackageListAct;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectExamAct extends BaseActivity {
	private ListView listView;
	private ExamSelectAdapter adapter;
	/**
	 * Parent exam taken from the Intent; its getSmallclass() list is what the list view shows.
	 */
	Exam exam;
	/**
	 * 0 returns the picked exam and 1 loads its courses; any other value makes item taps do
	 * nothing.
	 */
	private int examType = 0;
    /**
     * Static, so it is shared by every instance and outlives finish(); each type-0 pick replaces
     * it, and this class never clears it.
     */
    public static Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// readIntent fills exam and examType before initViews reads them; in the other order exam
		// would still be null when the title is set.
		readIntent(getIntent());
		initViews();
		
	}
	
	private void readIntent(Intent intent) {
		exam = (Exam)intent.getSerializableExtra("exam");
		examType = intent.getIntExtra("type", 0);
	}
	
	private void initViews() {
		setContentView(R.layout.activity_exam_type_list);

		findViewById(R.id.bottom_title).setVisibility(View.GONE);
		// Only the heading text differs in buying mode; the list and adapter are the same for both
		// types.
		if(examType == 1) {
			((TextView)findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
		}
		((TitleBackFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(exam.getTitle());
		listView = (ListView)findViewById(R.id.list_exam);
		adapter = new ExamSelectAdapter(context, R.layout.item_select_unit, exam.getSmallclass());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local exam shadows the field: it is the tapped sub-exam, not the parent
				// exam.
				Exam exam = (Exam)parent.getItemAtPosition(position);
				if(examType == 0) {
						storeCurTitleName(exam.getTitle());
						// The sync is fire-and-forget, so the screen closes without waiting for
						// the server; the App flag can turn it off.
						if (!App.getInstance().skipProjectSync)
							submitProject(exam.getTitle());
						Intent resultIntent = new Intent();
						resultIntent.putExtra("exam", exam);
						setResult(RESULT_OK, resultIntent);
						// The same Intent is both set as the activity result and kept in the
						// static field.
						SelectExamAct.resultIntent = resultIntent;
						MainAct.firstLaunch=true;
						finish();
				} else if(1 == examType) {
					loadCourses(exam.getId());
				}
			}
		});
	}

	private void storeCurTitleName(String s) {
		// Both the preferences file and the key are "exameTitle"; commit() writes synchronously,
		// so the title is stored before finish() runs.
		SharedPreferences sharedExames = context.getSharedPreferences("exameTitle", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedExames.edit();
		editor.putString("exameTitle",s);
		editor.commit();
	}

	private void submitProject(final String project) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("project", project);

		ApiRequest.request("http://api2.example/Api/project/setproject.ashx", params, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				// the server's answer is not used
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed sync only logs and shows a toast; the pick has already been returned,
				// so nothing is undone.
				error.printStackTrace();
				showMessage(R.string.network_error);
			}
		});
	}

	private void loadCourses(String categoryId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", categoryId);
		// Goes through BaseActivity.request, whose reply arrives in onResponse below.
		request("http://api.example/App/getcoursebycategory_v3.ashx", params);
	}
	
	@Override
	protected void onResponse(JSONObject obj, int code) {
		super.onResponse(obj, code);
		JSONArray array = obj.optJSONArray("courselist");
		if(array != null && array.length() > 0) {
			Intent intent = new Intent(context, PackageListAct.class);
			intent.putExtra("exam", obj.toString());
			startActivityForResult(intent, 0);
		} else {
			showMessage("暂无课程");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies PackageListAct's result code and data onto this activity, so the caller sees them
		// when this screen finishes; this method does not finish it.
		setResult(resultCode, data);
	}

	/**
	 * Renders each exam title into item_select_unit, reusing recycled rows through a ViewHolder
	 * kept in the view tag.
	 */
	public class ExamSelectAdapter extends ArrayAdapter<Exam> {

		int itemLayout;

		public ExamSelectAdapter(Context context, int layoutId, List<Exam> datas) {
			super(context, layoutId, datas);
			itemLayout = layoutId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				// A recycled view already has its holder in the tag, so the inflate and the lookup
				// run only once for each new row.
				convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
				vh.titleView = (TextView)convertView.findViewById(R.id.itemTitle);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Exam e = getItem(position);
			vh.titleView.setText(e.getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
		}
	}
}
