/*
 * A view that draws one fixed bitmap and can be dragged up and down inside its parent. Each move
 * places the view directly with layout(), kept within the parent's bounds less the view's margins.
 * The final bounds are kept for callers in the last* fields. When no exact size is given, it
 * measures to the bitmap plus padding.
 */
package cn.selvenor.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.selvenor.R;

public class ObjectiveCaseMoveButton extends View {
	
	private int downX;
	private int downY;
	/**
	 * Each stays -1 until the first move event places the view.
	 */
	private int lastLeft = -1;
	private int lastRight = -1;
	private int lastTop = -1;
	private int lastBottom = -1;
	private Bitmap moveBitmap;

	public ObjectiveCaseMoveButton(Context context) {
		super(context);
		moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectivecase_movebutton);
	}

	public ObjectiveCaseMoveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectivecase_movebutton);
	}

	public int getLastLeft() {
		return lastLeft;
	}

	public int getLastRight() {
		return lastRight;
	}

	public int getLastTop() {
		return lastTop;
	}

	public int getLastBottom() {
		return lastBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(moveBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates, so the drag distance is not affected by the view moving under
		// the finger.
		int newX = (int) event.getRawX();
		int newY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = newX;
			downY = newY;
			break;
		case MotionEvent.ACTION_MOVE:
			// only the vertical drag distance moves the button
			int offsetY = newY - downY;
			int left = getLeft();
			int right = getRight();
			int top = getTop();
			int bottom = getBottom();
			// downY is reset at the end of every event, so this is the distance since the previous
			// event, not since the press. For example, 400 followed by 412 moves the view down 12
			// px.
			top = top + offsetY;
			bottom = bottom + offsetY;

			int marginLeft = 0;
			int marginRight = 0;
			int marginTop = 0;
			int marginBottom = 0;
			if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
				marginLeft = params.leftMargin;
				marginRight = params.rightMargin;
				marginTop = params.topMargin;
				marginBottom = params.bottomMargin;
			}

			if (getParent() == null || !(getParent() instanceof ViewGroup)) break;
			ViewGroup vg = (ViewGroup) getParent();
			int parentWidth = vg.getWidth();
			int parentHeight = vg.getHeight();

			// The drag never changes left or right. These horizontal clamps only act if the view
			// already sits outside its margins.
			if (left < marginLeft) {
				left = marginLeft;
				right = left + getWidth();
			}
			if (right > parentWidth - marginRight) {
				right = parentWidth - marginRight;
				left = right - getWidth();
			}
			if (top < marginTop) {
				top = marginTop;
				bottom = top + getHeight();
			}
			// For example, with parent height 800, marginBottom 20 and view height 100, a bottom
			// of 830 becomes 780 and top becomes 680.
			if (bottom > parentHeight - marginBottom) {
				bottom = parentHeight - marginBottom;
				top = bottom - getHeight();
			}
			// Places the view without changing its layout params.
			layout(left, top, right, bottom);

			lastLeft = left;
			lastRight = right;
			lastTop = top;
			lastBottom = bottom;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		downX = newX;
		downY = newY;
		// Consuming every event, including ACTION_DOWN, is what lets the move events reach this
		// view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec, false));
	}

	/**
	 * With AT_MOST, the size is the bitmap plus padding, capped at the spec size. UNSPECIFIED
	 * gives the same sum with no cap, and EXACTLY keeps the spec size. For example, a bitmap 60 px
	 * wide with 10 px of padding and an AT_MOST spec of 50 gives 50.
	 */
	private int measureSize(int spec, boolean isWidth) {
		int mode = MeasureSpec.getMode(spec);
		int specSize = MeasureSpec.getSize(spec);
		int result = specSize;
		int padding = 0;
		if (isWidth) {
			padding = getPaddingLeft() + getPaddingRight();
		} else {
			padding = getPaddingTop() + getPaddingBottom();
		}
		switch (mode) {
		case MeasureSpec.AT_MOST:
			if (isWidth) {
				result = moveBitmap.getWidth() + padding;
			} else {
				result = moveBitmap.getHeight() + padding;
			}
			result = Math.min(result, specSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			if (isWidth) {
				result = moveBitmap.getWidth() + padding;
			} else {
				result = moveBitmap.getHeight() + padding;
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		}
		return result;
	}
}
