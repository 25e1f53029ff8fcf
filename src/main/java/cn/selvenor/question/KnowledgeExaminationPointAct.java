/*
 * Lists the knowledge points passed in as a JSON string in the intent. Each row lets the user
 * toggle its mastered state through a server call, and tapping a row opens the point's detail
 * screen. Net mastered changes are counted in masteredCount and handed back to the caller,
 * together with nodeid, through setResult after every change, so the caller gets the tally even if
 * the user simply backs out. The detail screen, started with request 1, returns a kpid and a
 * mastervalue. The matching row's sign is updated and that result is forwarded, and a "pos" extra
 * makes this screen close as well. The adapter is backed by the points list, so changing a point
 * in place and then calling notifyDataSetChanged redraws its row.
 */
package cn.selvenor.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.ExaminationPoint;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleHomeFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点列表
 */
public class KnowledgeExaminationPointAct extends BaseActivity {

    private ExaminationPointAdapter adapter;

    private List<ExaminationPoint> points;
    private View trueIcon;
    private View falseIcon;
    private Course course;//当前科目
    private String nodeId;//当前节点ID
    private ExaminationPoint selectedPoint;//当前选择的知识点
    /**
     * A net count: +1 for each point switched to mastered, -1 for each switched back, and 0 when a
     * toggle matches the point's current state.
     */
    private int masteredCount=0;//已掌握知识点数量变化
    private String title;//标题
    private String pointName;//描述
    private String learnType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        points = new ArrayList<ExaminationPoint>();
        App.addActivity(this);
        loadIntent(getIntent());
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A detail screen closed without RESULT_OK changes nothing here and sets no result.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                String mastervalue;
                String kpid;
                mastervalue=data.getStringExtra("mastervalue");
                kpid=data.getStringExtra("kpid");
                
                // A linear scan by kpid. Only the first matching point is updated, and the
                // mastervalue extra is written into that point's sign.
                int nCount=listView.getAdapter().getCount(); 
                
                for(int i=0;i<nCount;i++){
                	ExaminationPoint obj= (ExaminationPoint)listView.getAdapter().getItem(i);
                	if(obj.getKpid().equals(kpid))
                	{
                		obj.setSign(mastervalue);
                		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                		break;
                	}
                }
                
                // The child's result intent is reused as this screen's result, with the running
                // count and node id added to it.
                setResult(resultCode, data.putExtra("count", masteredCount).putExtra("nodeid", nodeId));
                if (data.hasExtra("pos")) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void loadIntent(Intent intent) {
        String exepointstr;
        
    	if (intent != null) {
    		exepointstr = intent.getStringExtra("ExaminationPoinlist");
            Gson gs = new Gson();
            // Gson builds the list from the JSON string, replacing the empty list created in
            // onCreate.
            points = gs.fromJson(exepointstr, new TypeToken<List<ExaminationPoint>>() {}.getType());
        
            title=intent.getStringExtra("title");
            pointName=intent.getStringExtra("point");
            nodeId = intent.getStringExtra("nodeid");
            learnType=intent.getStringExtra("learnType");
            course=App.getInstance().currentCourse;  
        }
    }
    
    private ListView listView;
    private void initView() {
        setContentView(R.layout.activity_select_knowledge_unit);
        
        // The check skips a title that is null, empty or the literal text "null" in any letter
        // case. The title bar then shows pointName.
        if (title != null && !"null".equalsIgnoreCase(title) && !TextUtils.isEmpty(title)) {
        	((TitleHomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(pointName);
        }
        
        listView = (ListView) findViewById(R.id.list_unit);
        adapter = new ExaminationPointAdapter(context, R.layout.item_select_unit, points);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped point is kept in a field, and its details are copied into extras for
                // the detail screen.
                selectedPoint = (ExaminationPoint) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(context, KnowledgePointContentAct.class);
                intent.putExtra("intro", selectedPoint.getIntro());
                intent.putExtra("content", selectedPoint.getContent());
                intent.putExtra("title", selectedPoint.getDesc());
                intent.putExtra("kpid", selectedPoint.getKpid());
                intent.putExtra("learningtimes", selectedPoint.getLearningtimes());
                intent.putExtra("sign", selectedPoint.getSign());
                // For an ArrayAdapter the item id equals the row position, so this gives a 1-based
                // page number: the third row sends "3", and countpage sends the total number of
                // points.
                intent.putExtra("currentpage", (id + 1 ) + "");
                intent.putExtra("countpage", points.size() + "");
                intent.putExtra("nodeid",nodeId);
                intent.putExtra("learnType", learnType);
                startActivityForResult(intent, 1);
            }
        });
    }

    public class ExaminationPointAdapter extends ArrayAdapter<ExaminationPoint> {
        int layoutResId;

        public ExaminationPointAdapter(Context context, int textViewResourceId, List<ExaminationPoint> objects) {
            super(context, textViewResourceId, objects);
            layoutResId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExaminationPointHolder holder = null;
            if (convertView == null) {
                holder = new ExaminationPointHolder();
                convertView = View.inflate(context, R.layout.item_knowledgeexepoint, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.knowledgeExe_lbl_title);
                holder.learnCountView = (TextView) convertView.findViewById(R.id.lblExe_test);
                holder.signView = (TextView) convertView.findViewById(R.id.lblExe_hlod);
                holder.falseIcon = (ImageView) convertView.findViewById(R.id.itemExe_false);
                holder.trueIcon = (ImageView) convertView.findViewById(R.id.itemExe_true);
                convertView.setTag(holder);
                trueIcon = holder.trueIcon;
                falseIcon = holder.falseIcon;
            } else {
                holder = (ExaminationPointHolder) convertView.getTag();
            }

            // Both icons are reset on every bind because recycled rows keep their previous
            // visibility. The mastered check below then picks which one shows.
            holder.trueIcon.setVisibility(View.VISIBLE);
            holder.falseIcon.setVisibility(View.INVISIBLE);

            final ExaminationPoint point = getItem(position);
            final String kpid = point.getKpid();
            holder.titleView.setText(point.getDesc().trim());
            
            // A master value of "0" or "" counts as not mastered, and tapping the cross icon marks
            // the point mastered with "1". Any other value shows the tick icon, and tapping it
            // sends "0" to unmark. Listeners are set again on each bind so they capture the
            // current row's point.
            if (point.getMaster().equals("0") || point.getMaster().equals("")){
                holder.trueIcon.setVisibility(View.INVISIBLE);
                holder.falseIcon.setVisibility(View.VISIBLE);
                holder.falseIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markPoint(kpid,"1","1",point);
                    }
                });
            }
            else {
                holder.falseIcon.setVisibility(View.INVISIBLE);
                holder.trueIcon.setVisibility(View.VISIBLE);
                holder.trueIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markPoint(kpid,"1","0",point);
                    }
                });
            }
            
            holder.learnCountView.setText("已学习"+ point.getLearningtimes() + "次");
            // Sign codes "1", "2" and "3" map to the key-point, difficult and not-understood
            // labels. "0" clears the label.
            if(point.getSign().equals("0"))
            {
            	holder.signView.setText("");
            }
            if(point.getSign().equals("1"))
            {
            	holder.signView.setText("标记为\"重点\"");
            }
            if(point.getSign().equals("2"))
            {
            	holder.signView.setText("标记为\"难点\"");
            }
            if(point.getSign().equals("3"))
            {
            	holder.signView.setText("标记为\"不懂\"");
            }
            return convertView;
        }
        
        /**
         * 标记知识点是否掌握
         */
        public void markPoint(String kpid, final String type,final String typevalue,final ExaminationPoint point) {
        	// Every call from this adapter passes type "1". typevalue "1" marks the point mastered
        	// and "0" unmarks it.
        	HashMap<String,String> params = new HashMap<String,String>();
        	params.put("sessionid", App.getUser(context).getSessionid());
        	params.put("uid", App.getUser(context).getUid());
			params.put("courseid", String.valueOf(course.getCourseId()));
			params.put("type", type);
			params.put("typevalue", typevalue);
			params.put("kpid", kpid);
			params.put("nodeid",nodeId);
			ApiRequest.send("http://localapi.exam-app.example/App/showknowpoint/markknowpoint_v2.ashx", params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
                                JSONObject object = new JSONObject(response);
                                int errcode = object.optInt("errcode");
                                // Only errcode 0 changes local state. Any other code, unparsable
                                // JSON or a network error leaves the point and the count as they
                                // were.
                                if (errcode == 0) {
                                    //更新本地的
                                    if (!typevalue.equals(point.getMaster())) {
                                        // The count moves only when the state really changes. If
                                        // master is "1" and typevalue is "0", the count drops by
                                        // 1. If master is "" and typevalue is "1", the values
                                        // differ, so the count rises by 1.
                                        masteredCount += typevalue.equals("0") ? -1 : 1;
                                    }
                                    if(typevalue.equals("0"))
                                    {
                                    	point.setMaster("0");
                                    }else
                                    {
                                    	showMessage("已掌握");
                                    	point.setMaster("1");
                                    }
                                    
                                    Intent data=new Intent();
                            		data.putExtra("count", masteredCount);
                            		data.putExtra("nodeid", nodeId);
                            		// The result is set again after each successful toggle, so
                            		// whatever result was set last reaches the caller.
                            		setResult(RESULT_OK, data);
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
        }
        class ExaminationPointHolder {
            TextView titleView;
            ImageView trueIcon;
            ImageView falseIcon;
            TextView signView;
            TextView learnCountView;
        }
    }
}
