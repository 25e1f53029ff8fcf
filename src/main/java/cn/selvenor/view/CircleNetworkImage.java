/*
 * Volley NetworkImageView whose drawing is clipped to the largest circle centered in the view, so
 * both loaded and default images appear round.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** 圆形的网络图片 */
public class CircleNetworkImage extends NetworkImageView {
	private final Path path = new Path();

	public CircleNetworkImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so size changes are picked up. The radius is half the
		// shorter side: a 200x120 view gives radius 60 centered at (100, 60).
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
