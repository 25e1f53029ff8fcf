/*
 * Builds a dialog whose only content is a ViewPager over the given ads through AdPagerAdapter, and
 * touching outside it cancels it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import adapter.AdPagerAdapter;

import com.prisavan.bean.ADMData;

import java.util.List;

/** The ad pop-up: the ads' pages; a tap outside closes it. */
public class AdDialog extends Dialog {
	public AdDialog(Context context, List<ADMData.ListBean> ads) {
		super(context);
		AdPagerAdapter adapter = new AdPagerAdapter();
		adapter.setData(ads);
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(adapter);
		// Height is the screen's width in pixels, e.g. 1080 tall on a 1080-wide screen, while the
		// width fills the dialog.
		setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				context.getResources().getDisplayMetrics().widthPixels));
		setCanceledOnTouchOutside(true);
	}
}
