/*
 * Feeds a ViewPager with one network image per ad. The page count is inflated for two or more ads,
 * and each page index is mapped back onto the list by remainder. Each page is a new
 * NetworkImageView filled through the shared App.imageLoader, so App.onCreate must have run first.
 * The pager removes each page again when it drops it.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.bean.ADMData;

import java.util.ArrayList;
import java.util.List;

/** Ad pages: each ad's picture. With more than one ad the pages go round without end. */
public class AdPagerAdapter extends PagerAdapter {
	private List<ADMData.ListBean> ads = new ArrayList<ADMData.ListBean>();

	/**
	 * Keeps the caller's list itself, not a copy. The list must not be null, since getCount reads
	 * its size.
	 */
	public void setData(List<ADMData.ListBean> ads) {
		this.ads = ads;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 ads give Integer.MAX_VALUE pages, 1 ad gives 1 page and 0 ads give 0 pages.
		// With 0 pages instantiateItem is never asked for a page, so the remainder below never
		// divides by zero.
		return ads.size() > 1 ? Integer.MAX_VALUE : ads.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example with 3 ads: page 7 gives 7 % 3 = 1 and shows ads.get(1); page 9 gives 0 and
		// shows the first ad again.
		ADMData.ListBean ad = ads.get(position % ads.size());
		NetworkImageView image = new NetworkImageView(container.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setContentDescription(ad.getTitle());
		image.setImageUrl(ad.getImg(), cn.selvenor.App.imageLoader);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
