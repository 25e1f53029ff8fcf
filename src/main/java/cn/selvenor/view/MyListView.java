/*
 * ListView that asks to be as tall as all its rows, for use inside a scrolling parent.
 */
package cn.selvenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 放在滚动视图里、高度随内容展开的列表 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets ListView measure every row and take their total height;
		// the shift keeps the value inside the 30 bits a MeasureSpec size can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
