/*
 * Fragment that exposes its ViewPager field through a getter; it builds no view of its own.
 */
package cn.selvenor.question;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/** 分页显示选项的片段 */
public class OptionPagerFragment extends Fragment {
	private ViewPager viewPager;

	public ViewPager getViewPager() {
		return viewPager;
	}
}
