/*
 * Font size setting built on the single-choice list screen: the choices are small, standard and
 * large, and the chosen index is stored in the textSize preference. The static helpers let other
 * screens read the chosen name and the matching scale factor.
 */
package cn.selvenor.main;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.selvenor.pc.ModifyVideoAlertAct;

/** 字体大小：小 / 标准 / 大，存入偏好 textSize；各界面按它缩放文字（BaseActivity） */
public class TextSizeSetting extends ModifyVideoAlertAct {
	/**
	 * SIZES and SCALES are indexed together by the stored value, so both arrays must keep the same
	 * length and order.
	 */
	private static final String[] SIZES = { "小", "标准", "大" };
	private static final float[] SCALES = { 0.85f, 1f, 1.2f };

	static int size(Context c) {
		// When nothing is stored yet, the value is 1, so the label is "标准" and the scale is 1f.
		return PreferenceManager.getDefaultSharedPreferences(c).getInt("textSize", 1);
	}

	/** 所选字体大小的名称，设置页显示它 */
	public static String label(Context c) {
		return SIZES[size(c)];
	}

	/**
	 * Maps the stored index to a scale; for example, index 2 gives 1.2f.
	 */
	static float scale(Context c) {
		return SCALES[size(c)];
	}

	@Override
	protected String title() {
		return "字体大小";
	}

	@Override
	protected String[] choices() {
		return SIZES;
	}

	@Override
	protected int current() {
		return size(context);
	}

	@Override
	protected void save(int position) {
		// The list index is stored as is, so it matches the SIZES and SCALES positions.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("textSize", position).commit();
	}
}
