/*
 * Shows courses grouped under titles in an ExpandableListView. The groups list gives the order and
 * the header text, and each title is also the key into the lessons map for that group's
 * ReplayCourse rows. Headers are plain padded TextViews. Child rows use the framework's two-line
 * layout: the title, blue while playing, above the date and a state label.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import cn.selvenor.domain.ReplayCourse;

/** 直播课列表：分组标题与各组的课 */
public class CourseExpandableAdapter extends BaseExpandableListAdapter {
	private final Context context;
	/**
	 * Keyed by group title, so two groups with the same title share one list of courses.
	 */
	private final HashMap<String, ArrayList<ReplayCourse>> lessons;
	private final ArrayList<String> groups;

	public CourseExpandableAdapter(Context context, HashMap<String, ArrayList<ReplayCourse>> lessons, ArrayList<String> groups) {
		this.context = context;
		this.lessons = lessons;
		this.groups = groups;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int g) {
		// A title with no entry in the map counts as an empty group rather than failing.
		ArrayList<ReplayCourse> list = lessons.get(groups.get(g));
		return list == null ? 0 : list.size();
	}

	public Object getGroup(int g) {
		return groups.get(g);
	}

	public ReplayCourse getChild(int g, int c) {
		// Unlike getChildrenCount, this expects the group's list to exist. The list view only asks
		// for child indexes below getChildrenCount, and that count is 0 for a missing list.
		return lessons.get(groups.get(g)).get(c);
	}

	public long getGroupId(int g) {
		return g;
	}

	public long getChildId(int g, int c) {
		return c;
	}

	/**
	 * Ids are plain positions, so they shift whenever the lists change.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int g, int c) {
		return true;
	}

	public View getGroupView(int g, boolean expanded, View view, ViewGroup parent) {
		// Every header this method returns is a TextView, so a recycled header is reused; any
		// other view is replaced.
		TextView tv = view instanceof TextView ? (TextView) view : new TextView(context);
		tv.setPadding(32, 24, 16, 24);
		tv.setText(groups.get(g));
		return tv;
	}

	public View getChildView(int g, int c, boolean last, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// State 1 shows 未开始, state 2 shows 直播中, and any other state value shows 回放, after the date
		// and two spaces.
		ReplayCourse r = getChild(g, c);
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		title.setText(r.getTitle());
		// rgb(47, 128, 237) is a blue used while the course is playing; otherwise the title is
		// dark grey.
		title.setTextColor(r.isPlaying() ? Color.rgb(47, 128, 237) : Color.DKGRAY);
		((TextView) view.findViewById(android.R.id.text2)).setText(r.getDate() + "  "
				+ (r.getState() == 1 ? "未开始" : r.getState() == 2 ? "直播中" : "回放"));
		return view;
	}
}
