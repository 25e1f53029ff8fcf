/*
 * FrameLayout subclass with only the inflation constructor, so it can be named in XML layouts.
 */
package cn.selvenor.question;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 案例题的题干与小题容器 */
public class ObjectiveCaseFrameLayout extends FrameLayout {
	public ObjectiveCaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
