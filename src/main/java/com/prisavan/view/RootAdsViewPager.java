/*
 * A ViewPager that sees every touch before normal dispatch. It reports down, up and cancel to a
 * touch listener. When the finger lifts within the touch slop of where it went down, it reports a
 * tap on the current page. With noScroll set it neither takes touches from its pages nor moves, so
 * swiping stops while taps still reach both the listener and the page content.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/** The launch ads' pager: tells of taps on a page and of fingers down; swiping can be turned off. */
public class RootAdsViewPager extends ViewPager {
	public interface OnAdItemClickListener {
		void onItemClick(int position);
	}

	public interface OnAdTouchListener {
		void onAdTouch(boolean isActionDown);
	}

	private OnAdItemClickListener itemClickListener;
	private OnAdTouchListener touchListener;
	private boolean noScroll;
	private float downX, downY;

	public RootAdsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRootAdsPagerItemClickListener(OnAdItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnRootAdsViewPagerTouchListener(OnAdTouchListener listener) {
		touchListener = listener;
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		// The down position is kept so the up of the same gesture can be measured against it.
		if (action == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		}
		if (touchListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL)) {
			// Gives true when a finger goes down; up and cancel both give false.
			touchListener.onAdTouch(action == MotionEvent.ACTION_DOWN);
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// A tap is a lift that moved less than the slop on both axes; e.g. with a slop of 16, a
		// 10px drift counts and a 20px drift does not. Taps are reported before super handles the
		// event.
		if (action == MotionEvent.ACTION_UP && itemClickListener != null
				&& Math.abs(e.getX() - downX) < slop && Math.abs(e.getY() - downY) < slop) {
			itemClickListener.onItemClick(getCurrentItem());
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// With noScroll the pager never takes a gesture from its children, so the page content
		// still gets it.
		return !noScroll && super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// With noScroll the event is claimed without passing it to ViewPager, so a drag does not
		// change pages.
		return noScroll || super.onTouchEvent(e);
	}
}
