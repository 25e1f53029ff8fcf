/*
 * Browses a tree of knowledge points one level at a time. loadNodes sends the ebook unit id from
 * an intent to the server. A reply with child nodes refills the shared nodes list, and the handler
 * then redraws the ListView and sets the title. A reply with content but no nodes opens
 * UnitEbookAct instead. Tapping a node writes its id and title into this activity's own intent and
 * calls loadNodes again, so deeper levels load in the same screen and the title follows the latest
 * tap.
 */
package cn.selvenor.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Node;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleBackFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文解析
 */
public class UnitKnowledgePointAct extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Backing list shared with nodeAdapter; it changes only in the reply and is redrawn through
	 * handler message 0.
	 */
	protected List<Node> nodes = new ArrayList<Node>();
	private ListView listView;
	private NodeAdapter nodeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initViews();
		loadNodes(getIntent());
	}

	protected void initViews() {
		setContentView(R.layout.activity_unit_knowledge);
		listView = (ListView) findViewById(R.id.list_exam);
		nodeAdapter = new NodeAdapter(context,
				R.layout.item_select_unit, nodes);
		listView.setAdapter(nodeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Node node = (Node) parent.getItemAtPosition(position);
				// getIntent returns the same object each time, so these extras overwrite the
				// previous level's. They are what the handler and UnitEbookAct later read as the
				// title.
				Intent intent = getIntent();
				intent.putExtra("ebookunitid", node.getEbookid());
				intent.putExtra("title", node.getEbooktitle());
				loadNodes(intent);
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	private void loadNodes(Intent intent) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// The id is read as a String extra, whether it came from the starting intent or a tapped
		// node.
		params.put("ebookunitid", intent.getStringExtra("ebookunitid"));
		ApiRequest.request("http://api.question-bank.example/app/getebooknode.ashx", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int errorCode = jsonObject.optInt("errcode");
							if (errorCode == 0) {
								// Only havenode "yes" replaces the list; other errcode-0 replies
								// without content do nothing.
								if (jsonObject.has("havenode")&&"yes".equals(jsonObject.optString("havenode"))) {
									JSONArray array = jsonObject.optJSONArray("nodelist");
									nodes.clear();
									if (null != array && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											// Entries titled exactly "【NULL】" are dropped. A
											// missing or empty array leaves the list empty, yet
											// the screen is still refreshed.
											if (!"【NULL】".equals(array.optJSONObject(i).optString("ebooktitle"))) {
												nodes.add(Node.parse(array.optJSONObject(i)));
											}
										}
										
									}
									handler.sendEmptyMessage(0);
								}else if (jsonObject.has("content")&& "no".equals(jsonObject.optString("havenode"))) {
									 	Intent intent=new Intent(context, UnitEbookAct.class);
									 	intent.putExtra("title", getIntent().getStringExtra("title"));
									 	intent.putExtra("content",convertContent(jsonObject.optString("content")));
										startActivity(intent);
								}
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
	public class NodeAdapter extends ArrayAdapter<Node> {
		int layoutId;

		public NodeAdapter(Context context, int resource,
                           List<Node> objects) {
			super(context, resource, objects);
			layoutId = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			View view;

			// A row is inflated only when no recycled view is given, and its title view is kept in
			// the tag so recycled rows skip findViewById.
			if (null == convertView) {
				vHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(layoutId, null);
				vHolder.titleView = (TextView) view
						.findViewById(R.id.itemTitle);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewHolder) view.getTag();
			}
			Node item = getItem(position);
			vHolder.titleView.setText(item.getEbooktitle());

			return view;
		}

		class ViewHolder {
			TextView titleView;
		}
	}

	/**
	 * Null or empty input is returned unchanged. Otherwise "[br]" becomes a newline and paragraph
	 * tags are stripped, e.g. "<p>a[br]b</p>" becomes "a\nb".
	 */
	private String convertContent(String content) {
		if (null == content || "".equals(content)) {
			return content;
		}
		content=content.replace("[br]", "\n");
		content=content.replace("</p>", "");
		content=content.replace("<p>", "");
		return content;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				nodeAdapter.notifyDataSetChanged();
				// The title is set only when the intent carries one, and only if the title
				// fragment is found.
				if (getIntent().getStringExtra("title") != null) {
					TitleBackFragment titleBackFragment = (TitleBackFragment) getSupportFragmentManager()
							.findFragmentById(R.id.fragment_title);
					if (titleBackFragment != null) {
						titleBackFragment
								.setTitle(getIntent().getStringExtra("title"));
					} 
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
}
