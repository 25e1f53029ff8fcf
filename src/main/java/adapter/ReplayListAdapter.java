/*
 * Lists replay courses as single padded TextViews showing the title and date, with the title in
 * blue while that course is playing. setData swaps the backing list, and a null list is replaced
 * by an empty one so getCount reads 0.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.selvenor.domain.ReplayCourse;

/** 公开课回放列表 */
public class ReplayListAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Never null: it starts empty and setData replaces null with an empty list.
	 */
	private ArrayList<ReplayCourse> data = new ArrayList<ReplayCourse>();

	public ReplayListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged after setting data.
	 */
	public void setData(ArrayList<ReplayCourse> data) {
		this.data = data == null ? new ArrayList<ReplayCourse>() : data;
	}

	public int getCount() {
		return data.size();
	}

	public ReplayCourse getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Every row this method returns is a TextView, so a recycled row is reused and any other
		// view is replaced.
		TextView tv = view instanceof TextView ? (TextView) view : new TextView(activity);
		tv.setPadding(32, 24, 16, 24);
		ReplayCourse r = data.get(position);
		tv.setText(r.getTitle() + "  " + r.getDate());
		// Blue, rgb(47, 128, 237), while the course is playing; dark grey otherwise.
		tv.setTextColor(r.isPlaying() ? Color.rgb(47, 128, 237) : Color.DKGRAY);
		return tv;
	}
}
