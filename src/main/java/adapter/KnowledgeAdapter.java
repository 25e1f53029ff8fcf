/*
 * Lists Knowledge nodes by name in the row layout given to the constructor. That layout must
 * contain a TextView with the id itemTitle, and rows handed back by the list are reused.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.domain.Knowledge;

import java.util.List;

/** 知识点章节列表：每行显示章节名称 */
public class KnowledgeAdapter extends ArrayAdapter<Knowledge> {

	/**
	 * Kept because getView inflates the row itself instead of using ArrayAdapter's default
	 * binding.
	 */
	private final int layout;

	public KnowledgeAdapter(Context context, int layout, List<Knowledge> list) {
		super(context, layout, list);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with no parent, so the list gives the row default layout params.
		View v = convertView != null ? convertView : View.inflate(getContext(), layout, null);
		((TextView) v.findViewById(R.id.itemTitle)).setText(getItem(position).getNodeName());
		return v;
	}
}
