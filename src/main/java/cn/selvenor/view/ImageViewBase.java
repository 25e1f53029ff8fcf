/*
 * ImageView that draws its normal content into an offscreen bitmap, keeps only the pixels where
 * createMask() is opaque, then draws the result. Subclasses change the shape by overriding
 * createMask; the default mask is fully opaque, so the image looks unchanged.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 按 createMask() 的形状裁剪所显示图片的 ImageView */
public class ImageViewBase extends ImageView {

	public ImageViewBase(Context context) {
		super(context);
	}

	public ImageViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 遮罩：不透明的部分显示图片；默认为整个视图 */
	public Bitmap createMask() {
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mask.eraseColor(Color.BLACK);
		return mask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero-size bitmap cannot be created, and with no drawable there is nothing to mask, so
		// the plain drawing is used.
		if (getWidth() == 0 || getHeight() == 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		// Each draw allocates two view-sized ARGB_8888 bitmaps (4 bytes per pixel), this one and
		// the mask.
		Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas layer = new Canvas(out);
		super.onDraw(layer);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN scales the already drawn image by the mask's alpha: opaque mask pixels keep the
		// image and transparent ones clear it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		layer.drawBitmap(createMask(), 0, 0, paint);
		canvas.drawBitmap(out, 0, 0, null);
	}
}
