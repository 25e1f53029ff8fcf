/*
 * Lets the user pick one membership period for a course and buy it. onCreate registers the
 * activity with App and sends the course id from the "vip" extra with request code 0. onResponse
 * fills the Vip's parallel id, price and expiration lists, then posts message 1 so showCourses
 * builds a single-choice list. Confirm calls submitOrder, and its success reply passes orderguid,
 * orderid and orderprice to checkOrder. checkOrder stores those in fields and posts the check
 * reply as message 2, where the step value decides between going straight to MainAct and opening
 * PalyAct for result code 4, which also ends on MainAct.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.course.SelectExamAct;
import cn.selvenor.domain.Vip;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.view.ToastUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;
import util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EightExamBuyVip extends BaseActivity implements View.OnClickListener {
	private Vip vip;
	private ListView listView;
	/**
	 * Created on the activity's thread, so the network callbacks reach the UI through it. Message
	 * 1 follows the member-list parse; message 2 carries the checkorder reply JSON in obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1://展示数据完毕，绑定数据到控件上显示
				showCourses();
				break;
			case 2:{
				JSONObject json = (JSONObject) msg.obj;
				String step = json.optString("step");
				if("qianyue".equals(step)){//现在是签约页面
					ToastUtil.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, MainAct.class);
					startActivity(intent);
					finish();
					App.finishAllActivities();
				}else if("zhifu".equals(step)){//现在进入支付页面
					Intent intent = new Intent(context, PalyAct.class);
					// orderId, orderGuid and orderPrice were set by checkOrder before this message
					// was posted, so they describe the order being checked.
					intent.putExtra("orderid", orderId);		
					intent.putExtra("orderguid", orderGuid);
					intent.putExtra("orderprice", orderPrice);
					intent.putExtra("isSingleBuy", isSingleBuy);
					startActivityForResult(intent, 4);
				}
				// Runs for every message 2, whatever the step value, and records the time of the
				// purchase.
				saveMyCourseTime();
				break;
			 }
			}
		}
	};
	
	/**
	 * Passed to PalyAct as isSingleBuy; nothing in this class changes it.
	 */
	private boolean isSingleBuy = false;//此处false指的是购买vip课程
	
	/**
	 * 保存购买课程修改时间
	 */
	private void saveMyCourseTime(){
		// The preferences file is per user ("user_" plus the uid), and the key "mycourse" gets the
		// current time in milliseconds; commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("user_"+App.getUser(this).getUid(), MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong("mycourse", System.currentTimeMillis()).commit();
	}
	
	/**
	 * 显示获取到的课程
	 */
	private void showCourses(){
		TextView textView = (TextView) findViewById(R.id.act_eight_exam_buy_vip_title);
		textView.setText("课程名称："+vip.getCoursename());
		
		TitleBackFragment fragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		View backButton = fragment.getBackButton();
		backButton.setVisibility(View.GONE);
		
		ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
		// The size of the id list sets the row count, and getText(i) supplies each label, so row i
		// matches index i of the id and price lists.
		if(vip!=null&&vip.getId()!=null){
			Map<String, String> map = null;
			for (int i = 0; i < vip.getId().size(); i++) {//通过当前选中的课程id获取到有几个时间段可选
				map = new HashMap<String, String>();
				map.put("text", vip.getText(i));
				list.add(map);
			}
		}
		listView = (ListView) findViewById(R.id.act_eight_exam_buy_vip_listview);
		// Each map has the single key "text", bound to text1 of the platform single-choice row.
		SimpleAdapter adapter = new SimpleAdapter(context, list, android.R.layout.simple_list_item_single_choice, new String[]{"text"}, new int[]{android.R.id.text1});
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) findViewById(R.id.act_eight_exam_buy_vip_total);
				// The position indexes the price list filled in onResponse. For example, the
				// string "120" parses to 120.0, which is then formatted for the total.
				double price = Double.parseDouble(vip.getPrice().get(position));
				textView.setText("总计"+DateUtils.formatPrice(price)+"元");
			}
		});
		// Passing position 0 both runs the listener above and checks row 0, so the total shows the
		// first period's price and getCheckedItemPosition is no longer negative.
		listView.performItemClick(null, 0, 0);//默认选中第一个，会触发执行上面的OnItemClickListener
		
		// Confirm is wired only here, after listView exists, because submitOrder reads its checked
		// position.
		findViewById(R.id.act_eight_exam_buy_vip_confirm).setOnClickListener(this);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);//存储当前activity供后面finish之用
		setContentView(R.layout.act_eight_exam_buy_vip);
		requestMemberList();
	}
	/**
	 * 请求当前课程的会员时间段数据
	 */
	private void requestMemberList(){
		// The Vip extra must be present; its courseid is sent, and this same object is filled with
		// the reply in onResponse.
		vip = (Vip) getIntent().getSerializableExtra("vip");//使用vip获取数据
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("courseid", vip.getCourseid());
		// Request code 0 routes the reply to case 0 of onResponse.
		request("http://api3.courses.example:8080/member/getcoursememberlist", params, 0);
	}
	/**
	 * 解析数据并放入类进行缓存
	 */
	@Override
	protected void onResponse(JSONObject json, int what) {
		switch(what){
		case 0:
			{
				JSONArray array = json.optJSONArray("list");
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> prices = new ArrayList<String>();
				ArrayList<String> expirationdates = new ArrayList<String>();
				// A missing or empty "list" leaves all three lists empty, so showCourses builds no
				// rows. Missing fields become empty strings through optString.
				if(array!=null&&array.length()!=0){
					for (int i = 0; i < array.length(); i++) {
						json = array.optJSONObject(i);
						ids.add(json.optString("id"));
						prices.add(json.optString("price"));
						expirationdates.add(json.optString("expirationdate"));
					}
				}
				vip.setId(ids);
				vip.setPrice(prices);
				vip.setExpirationdate(expirationdates);
				// The view is built by the handler's message 1 rather than inline here.
				handler.sendEmptyMessage(1);
			}
			break;
			default:
				break;
		}
	}
	
	private String orderGuid;
	private String orderId;
	private String orderPrice;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_eight_exam_buy_vip_confirm:{//购买课程
			submitOrder();
		  }
			break;
		}
	}
	
	/**
	 * 订单提交成功，便可以进行发起检查订单
	 * @param orderGuid
	 * @param orderId
	 * @param orderPrice
	 */
	private void checkOrder(final String orderGuid , final String orderId,final String orderPrice){
		// Kept in fields so that message 2 can put them into the PalyAct intent.
		this.orderGuid = orderGuid;
		this.orderId = orderId;
		this.orderPrice = orderPrice;
		
		showLoading(false);
		try {
			JSONObject request = new JSONObject();
			request.put("sessionid", App.getUser(context).getSessionid());		
			request.put("uid", App.getUser(context).getUid());		
			request.put("orderguid", orderGuid);		
			request.put("orderid", orderId);		
			// Both the total price and the amount due are sent as the order price returned by
			// buymember.
			request.put("totalprice", orderPrice);		
			request.put("amountdue", orderPrice);
			ApiRequest.post("http://api2.courses.example/Api/checkorder_v2.1.ashx", request, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					// optInt returns 0 when errcode is absent, so a reply without errcode takes
					// the success path.
					int errcode = json.optInt("errcode");
					String errmsg = json.optString("errmsg");
					if(errcode==0){
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = json;
						handler.sendMessage(msg);
					}else{
						showMessage(errmsg);
					}
					// The loading indicator is dismissed on both the success path and the error
					// path.
					dismissLoading();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					showMessage("网络出错啦");
					error.printStackTrace();
				}
			});
			//如果已经签约，则进行订单确认，如果还未签约，则进行访问跳转签约页面			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发起订单提交,提交所选时间段对应的会员id
	 */
	private void submitOrder(){
		try {
			JSONObject request = new JSONObject();
			request.put("sessionid", App.getUser(context).getSessionid());		
			request.put("uid", App.getUser(context).getUid());		
			request.put("market", App.market);
			//课程数组
			JSONArray list = new JSONArray();
			JSONObject vipJson = null;					
			vipJson = new JSONObject();
			// getCheckedItemPosition returns -1 when no row is checked; the user then gets a toast
			// and no request is sent.
			if(listView.getCheckedItemPosition()<0){
				ToastUtil.makeText(context, "请选择购买课程时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// The checked position indexes the same id list that built the rows, so the selected
			// period's memberid is sent.
			vipJson.put("memberid", vip.getId().get(listView.getCheckedItemPosition()));//以memberid为键
			list.put(vipJson);
			request.put("list", list);				
			ToastUtil.makeText(context, "正在生成订单", Toast.LENGTH_SHORT).show();
			ApiRequest.post("http://api2.courses.example/Api/buymember.ashx", request, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					int errcode = json.optInt("errcode");
					String errmsg = json.optString("errmsg");
					if(errcode==0){
						String orderGuid = json.optString("orderguid");//订单的Guid
						String orderId = json.optString("orderid");//订单号
						String orderPrice = json.optString("orderprice");//订单的总价
						// Success chains straight into the order check with the identifiers
						// returned by the server.
						checkOrder(orderGuid , orderId,orderPrice);
					}else{
						showMessage(errmsg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures here are only printed; the user sees no message.
					error.printStackTrace();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 页面返回后回到主界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 4 is the code used to start PalyAct, and code 3 is handled the same way. If
		// MainAct.selectedExam is set, it is returned as "exam" and also stored in
		// SelectExamAct.resultIntent. The activity then opens MainAct and closes every activity
		// registered with App.
		switch (requestCode) {
		case 4://支付页面返回
			if (MainAct.selectedExam != null) {
				Intent intent = new Intent();
				intent.putExtra("exam", MainAct.selectedExam);
				SelectExamAct.resultIntent = intent;
				setResult(RESULT_OK, intent);
			}
			startActivity(new Intent(context, MainAct.class));
			finish();
			App.finishAllActivities();//关闭所有的activity
			break;
		case 3:
			if (MainAct.selectedExam != null) {
				Intent intent = new Intent();
				intent.putExtra("exam", MainAct.selectedExam);
				SelectExamAct.resultIntent = intent;
				setResult(RESULT_OK, intent);
			}
			startActivity(new Intent(context, MainAct.class));
			finish();
			App.finishAllActivities();//关闭所有的activity
			break;
		}
	}
}
