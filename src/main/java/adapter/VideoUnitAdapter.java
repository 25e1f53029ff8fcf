/*
 * Lists video units as bare TextViews, each showing one unit's title. Rows come from the adapter's
 * own list, which it creates empty and keeps.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.domain.Unit;

/** 视频单元列表 */
public class VideoUnitAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Owned by the adapter; getCount, getItem and getView all read this one list.
	 */
	private final List<Unit> units = new ArrayList<Unit>();

	public VideoUnitAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return units.size();
	}

	public Unit getItem(int position) {
		return units.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Reuses a recycled row only if it is a TextView, which is the only kind this adapter
		// creates. No padding or layout params are set.
		TextView tv = view instanceof TextView ? (TextView) view : new TextView(context);
		tv.setText(units.get(position).getTitle());
		return tv;
	}
}
