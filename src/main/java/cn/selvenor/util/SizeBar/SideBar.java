/*
 * Vertical letter index drawn as equal-height bands, one per entry of the list given to
 * setIndexText. A touch or drag maps the y position to a band, reports that letter to the listener
 * and shows it in the optional overlay TextView. Lifting or cancelling hides the overlay. The same
 * letter is reported again on every move inside its band.
 */
package cn.selvenor.util.SizeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 右侧字母索引条：触摸某字母时通知监听者，并在 textView 中显示该字母 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private List<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		// Text size is in raw pixels, not scaled by screen density.
		paint.setTextSize(28);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setIndexText(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < letters.size(); i++) {
			// Each band is height/count tall. The baseline at 70% of the band places the text
			// roughly mid-band, and x centers it by its measured width.
			float h = (float) getHeight() / letters.size();
			canvas.drawText(letters.get(i), (getWidth() - paint.measureText(letters.get(i))) / 2, h * i + h * 0.7f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the whole gesture (down, moves, up) coming to this
		// view.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(INVISIBLE);
			}
			return true;
		}
		// For example, height 520 with 26 letters: y 130 gives 130/520*26 = 6.5, truncated to band
		// 6. Touches above the view give negative indexes and touches below give count or more;
		// the range check ignores both.
		int i = (int) (event.getY() / getHeight() * letters.size());
		if (i >= 0 && i < letters.size()) {
			if (listener != null) {
				listener.onTouchingLetterChanged(letters.get(i));
			}
			if (textView != null) {
				textView.setText(letters.get(i));
				textView.setVisibility(VISIBLE);
			}
		}
		return true;
	}
}
