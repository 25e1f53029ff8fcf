/*
 * Lists Unit items by title in the row layout given to the constructor. That layout must contain a
 * TextView with the id itemTitle, and rows handed back by the list are reused.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.domain.Unit;

import java.util.List;

/** 单元列表：每行显示单元名称 */
public class UnitAdapter extends ArrayAdapter<Unit> {

	private final int layout;

	public UnitAdapter(Context context, int layout, List<Unit> units, boolean practice) {
		super(context, layout, units);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with no parent, so the list gives the row default layout params.
		View v = convertView != null ? convertView : View.inflate(getContext(), layout, null);
		((TextView) v.findViewById(R.id.itemTitle)).setText(getItem(position).getTitle());
		return v;
	}
}
