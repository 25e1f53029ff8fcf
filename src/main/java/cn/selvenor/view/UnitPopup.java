/*
 * Full-width popup holding a ListView of chapter names. setData refills the adapter, and clicks go
 * to the listener set through setOnItemClickListener. The position a click reports matches the
 * chapter's index in the list last passed to setData.
 */
package cn.selvenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.domain.Chapter;

/** 章的下拉选择 */
public class UnitPopup extends PopupWindow {
	private final ListView listView;
	private final ArrayAdapter<String> adapter;

	public UnitPopup(Activity activity) {
		super(activity);
		listView = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touchable and focusable, with a background, so tapping outside or pressing back
		// dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setData(List<Chapter> chapters) {
		// Labels follow TagListView's rule: the node name for type 2 chapters, the title
		// otherwise. A null chapters list throws in the loop.
		adapter.clear();
		for (Chapter c : chapters) {
			adapter.add(c.getChapterType() == 2 ? c.getNodeName() : c.getTitle());
		}
	}
}
