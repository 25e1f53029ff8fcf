/*
 * Adapts a City list, expected to be sorted by group letter, into rows that show the name. The
 * first row of each letter group also shows the letter as a header. getPositionForSection finds a
 * letter's first row, which is also what a list can scroll to for that letter.
 */
package cn.selvenor.util.SizeBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.selvenor.R;

/** 省份列表：每组第一项显示其字母 */
public class CityAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * The list is held, not copied, so outside changes appear after notifyDataSetChanged.
	 */
	private final List<City> cities;

	public CityAdapter(Activity activity, List<City> cities) {
		this.activity = activity;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 字母 section 首次出现的位置，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < cities.size(); i++) {
			String letter = cities.get(i).getSortLetters();
			// section is compared as a char, so 'B' (66) matches letters starting with B; the
			// linear scan costs O(n) per call.
			if (letter != null && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.item_province, parent, false);
		City city = cities.get(position);
		String letter = city.getSortLetters();
		TextView catalog = (TextView) view.findViewById(R.id.province_catalog);
		catalog.setText(letter);
		// A row shows its header only when it is the first row with its letter. For A, A, B:
		// position 2 finds the first B at 2 and shows it, while position 1 finds the first A at 0
		// and hides it.
		catalog.setVisibility(letter != null && getPositionForSection(letter.charAt(0)) == position ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.province_name)).setText(city.getName());
		return view;
	}
}
