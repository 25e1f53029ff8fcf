/*
 * Keeps the parent from intercepting touches while a multi-page pager is being touched, and
 * consumes a release at exactly the press position without handing it to ViewPager. Layout bounds
 * are recorded for the getters.
 */
package cn.selvenor.question;

import android.content.Context;
import android.graphics.PointF;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，有多个页面时在触摸过程中阻止父控件拦截触摸事件；按下与抬起位置相同时不交给ViewPager处理
 * 
 */
public class ObjectiveCaseViewPager extends ViewPager {
	/**
	 * Bounds from the last onLayout call; 0 before the first layout.
	 */
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	private PointF downPoint = new PointF();
	private PointF movePoint = new PointF();

	public int getMleft() {
		return mLeft;
	}

	public int getMtop() {
		return mTop;
	}

	public int getMright() {
		return mRight;
	}

	public int getMbottom() {
		return mBottom;
	}

	public ObjectiveCaseViewPager(Context context) {
		super(context);
	}

	public ObjectiveCaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With one page or none, default handling applies and the parent may intercept.
		if (getChildCount() <= 1) {
			return super.onTouchEvent(ev);
		}
		// Updated on every event, so on release it holds the release position compared below.
		movePoint.x = ev.getX();
		movePoint.y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
			// Exact float equality, so any movement at all lets the release reach
			// super.onTouchEvent.
			if (downPoint.x == movePoint.x && downPoint.y == movePoint.y) {
				return true;
			}
		}
		super.onTouchEvent(ev);
		return true;
	}

}
