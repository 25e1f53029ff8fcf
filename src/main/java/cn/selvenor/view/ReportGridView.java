/*
 * Applies MyListView's measuring to GridView: the grid takes the full height of its rows, and a
 * surrounding scroll view does the scrolling.
 */
package cn.selvenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 放在滚动视图里的表格：高度展开到全部内容 */
public class ReportGridView extends GridView {

	public ReportGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, and AT_MOST lets
		// GridView add up its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
