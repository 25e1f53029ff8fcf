/*
 * Shows the given fragments as pager pages, one per position in list order. The list is held by
 * reference, not copied, so after changing it the caller must call notifyDataSetChanged.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** 每页一个试题片段 */
public class QuestionPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> fragments;

	public QuestionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
