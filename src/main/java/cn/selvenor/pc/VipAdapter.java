/*
 * Array adapter that shows each Vip's course name in the itemTitle TextView of the row layout it
 * is given.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.selvenor.R;
import cn.selvenor.domain.Vip;

/** 会员课程列表：课程名称 */
public class VipAdapter extends ArrayAdapter<Vip> {
	/**
	 * Row layout used for inflation in getView; it is the same id passed to the superclass.
	 */
	private final int layout;

	public VipAdapter(Context context, int layout, ArrayList<Vip> vips) {
		super(context, layout, vips);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list offers one and inflates only otherwise. attachToRoot is
		// false because the list adds the row itself.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((TextView) view.findViewById(R.id.itemTitle)).setText(getItem(position).getCoursename());
		return view;
	}
}
