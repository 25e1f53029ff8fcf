/*
 * A ScrollView that caps its own height at five-sevenths of the display height, then measures as
 * usual.
 */
package cn.selvenor.question;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

public class ObjectiveCaseScrollView extends ScrollView {

	public ObjectiveCaseScrollView(Context context) {
		super(context);
	}

	public ObjectiveCaseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			WindowManager manager = ((Activity) getContext()).getWindowManager();
			Display display = manager.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Replaces the parent's height spec. For example, a 1920 px display gives 1920*5/7 =
			// 1371 in integer math. AT_MOST lets shorter content stay short. If the context is not
			// an Activity, the cast throws and the original spec is used.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.heightPixels * 5 / 7, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
