/*
 * Expandable list that owns its adapter and renders Chapter groups. A chapter of type 1 lists its
 * Units as children, and any other type lists its child Chapters. Group rows show the node name
 * for type 2 and the title otherwise. Every row is a plain TextView, indented by level and colored
 * blue when its item is selected; selection flags are read at bind time, so setData, which
 * notifies the adapter, redraws them.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.domain.Chapter;
import cn.selvenor.domain.Unit;

/** 视频目录：分组为章（子项为单元）或节点（子项为子节点），选中项高亮 */
public class TagListView extends ExpandableListView {
	/**
	 * Never null, because setData replaces null with an empty list, so the count methods can
	 * always call size.
	 */
	private List<Chapter> data = new ArrayList<Chapter>();
	private final Adapter adapter = new Adapter();

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	public void setData(List<Chapter> list) {
		data = list == null ? new ArrayList<Chapter>() : list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Out-of-range groups are ignored; otherwise the group is expanded and scrolled to.
	 */
	public void selectGroup(int group) {
		if (group >= 0 && group < data.size()) {
			expandGroup(group);
			setSelectedGroup(group);
		}
	}

	public void collapseAll() {
		for (int i = 0; i < data.size(); i++) {
			collapseGroup(i);
		}
	}

	private class Adapter extends BaseExpandableListAdapter {
		public int getGroupCount() {
			return data.size();
		}

		public int getChildrenCount(int g) {
			Chapter c = data.get(g);
			// A null child list counts as zero children, so getChild is never asked for a child of
			// a null list.
			List<?> list = c.getChapterType() == 1 ? c.getUnits() : c.getChildlist();
			return list == null ? 0 : list.size();
		}

		public Object getGroup(int g) {
			return data.get(g);
		}

		public Object getChild(int g, int c) {
			Chapter ch = data.get(g);
			return ch.getChapterType() == 1 ? ch.getUnits().get(c) : ch.getChildlist().get(c);
		}

		public long getGroupId(int g) {
			return g;
		}

		/**
		 * Ids are plain positions, which is why hasStableIds reports false.
		 */
		public long getChildId(int g, int c) {
			return c;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int g, int c) {
			return true;
		}

		public View getGroupView(int g, boolean expanded, View view, ViewGroup parent) {
			Chapter c = data.get(g);
			return row(view, c.getChapterType() == 2 ? c.getNodeName() : c.getTitle(), c.isSelected(), 16);
		}

		public View getChildView(int g, int c, boolean last, View view, ViewGroup parent) {
			Object o = getChild(g, c);
			if (o instanceof Unit) {
				return row(view, ((Unit) o).getTitle(), ((Unit) o).isSelected(), 40);
			}
			return row(view, ((Chapter) o).getDesc(), ((Chapter) o).isSelected(), 40);
		}

		/**
		 * Reuses the recycled view only when it is a TextView. Left padding is doubled, so groups
		 * start at 32 px and children at 80 px; rgb(47, 128, 237) is the blue used for selected
		 * rows.
		 */
		private View row(View view, String text, boolean selected, int left) {
			TextView tv = view instanceof TextView ? (TextView) view : new TextView(getContext());
			tv.setPadding(left * 2, 24, 16, 24);
			tv.setText(text);
			tv.setTextColor(selected ? Color.rgb(47, 128, 237) : Color.DKGRAY);
			return tv;
		}
	}
}
