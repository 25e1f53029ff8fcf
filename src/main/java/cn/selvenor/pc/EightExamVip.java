/*
 * Lists courses in one of two modes, chosen by the "isBuy" extra: buy mode or my-courses mode.
 * setupListView creates the adapter once over the vips list. In buy mode, request 0 fills the list
 * by the current course id in App; otherwise request 1 fills it with the user's courses for
 * MainAct.selectedExam. onResponse clears and refills vips in place, then posts message 2 so the
 * adapter refreshes on the UI thread. Tapping a row passes that Vip to EightExamBuyVip in buy
 * mode, or to EightExamVipContent otherwise.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Vip;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.view.ConfirmDialog.DialogClickListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EightExamVip extends BaseActivity {
	private ListView listView;
	private VipAdapter adapter;
	private ArrayList<Vip> vips;
	private boolean isBuy;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// The null check covers a message that arrives before setupListView has created
				// the adapter.
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);//使得Activity可以finish
		setContentView(R.layout.act_eight_exam_vip);
		loadCourses();
	}	
	/**
	 * 加载此考试下存在的课程
	 */
	private void loadCourses(){
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		// setupListView must run before either request, because onResponse writes into the vips
		// list created there.
		setupListView();//设置listview布局以及事件
		if(isBuy)
			requestCourseList();
		else 
			requestMyCourses();		
	}
	/**
	 * 获取用户关联此考试的课程
	 */
	private void requestMyCourses(){
		// Without a selected exam id no request is sent, and the empty view stays on screen.
		if(MainAct.selectedExam==null||MainAct.selectedExam.getId().isEmpty())	{
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("categoryid", MainAct.selectedExam.getId());
		request("http://api3.courses.example:8080/member/getmycoursemember", params, 1);//基于当前选择考试参科目ID获取课程列表
	}
	/**
	 * 获取此考试下的课程列表
	 */
	private void requestCourseList(){
		Map<String , String> params = new HashMap<String, String>();
		if(App.getInstance().currentCourse != null){
			params.put("courseid", App.getInstance().currentCourse.getCourseId()+"");//获取当前课程的id
		}else{
			// Without a current course the list is never requested; confirming the dialog finishes
			// the activity.
			showMessageDialog("当前课程为空，请去主页选择课程", new DialogClickListener() {
				@Override
				public void onClick(int eventType, View view) {
					//关闭当前界面
					finish();
				}
			});
			return;
		}
		request("http://api.courses.example/App/getcourselistbycourseid.ashx", params, 0);//基于当前课程ID获取课程列表
	}
	/**
	 * listview点击列表进入vip课程目录
	 */
	private void setupListView() {
		TitleBackFragment fragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		String title = "购买课程";
		if(!isBuy){
			title = "我的课程";
		}
		fragment.setTitle(title);
		listView = (ListView) findViewById(R.id.act_eight_exam_vip_listview);
		vips = new ArrayList<Vip>();
		// The adapter holds this same vips instance. onResponse only clears and adds to it, so
		// notifyDataSetChanged is enough to refresh the list.
		adapter = new VipAdapter(context, R.layout.item_select_unit, vips);
		listView.setAdapter(adapter);
		// The empty view shows whenever vips has no items, including before any reply arrives.
		listView.setEmptyView(findViewById(R.id.act_eight_exam_vip_listview_none));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Vip vip = (Vip) parent.getItemAtPosition(position);
				if(isBuy){//此处进行vip的购买，传递vip课程
					startActivity(new Intent(context, EightExamBuyVip.class).putExtra("vip", vip));//设置vip的内容
				}else{//显示对应的vip课程明细
					startActivity(new Intent(context, EightExamVipContent.class).putExtra("vip", vip));
				}
			}
		});
	}
	/**
	 * 解析服务器获取数据进行显示
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onResponse(JSONObject json, int what) {
		switch (what) {
		case 0:
			{
				// In the buy-mode reply only "id" and "title" are read, into courseid and
				// coursename; the other Vip fields keep their defaults.
				JSONArray array = json.optJSONArray("courselist");
				vips.clear();
				if(array!=null&&array.length()!=0){
					for (int i = 0; i < array.length(); i++) {
						json = array.optJSONObject(i);
						Vip vip = new Vip();
						vip.setCourseid(json.optString("id"));
						vip.setCoursename(json.optString("title"));
						vips.add(vip);
					}
				}
				handler.sendEmptyMessage(2);
				break;
			}
		case 1://处理我的课程信息
			{
				JSONArray array = json.optJSONArray("list");
				vips.clear();
				if(array!=null&&array.length()!=0){
					for (int i = 0; i < array.length(); i++) {
						// In the my-courses reply, Gson maps each object's fields onto Vip by
						// name, which gives the detail screen its endtime.
						Vip vip = new Gson().fromJson(array.optJSONObject(i).toString(), Vip.class);
						vips.add(vip);
					}
				}
				// The parsed list is also stored on the current user object.
				App.getUser(context).setVipCourse(vips);
				handler.sendEmptyMessage(2);
			}
		default:
			break;
		}
	}
}
