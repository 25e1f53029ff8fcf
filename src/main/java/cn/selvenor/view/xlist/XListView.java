/*
 * ListView with a tappable header row for refresh and a footer row for loading more. A tap sets a
 * busy label and calls the listener; the caller finishes with stopRefresh or stopLoadMore, which
 * restore the idle labels. The footer stays hidden until setPullLoadEnable(true).
 */
package cn.selvenor.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** 可刷新、可加载下一页的列表：点表头刷新，点表尾加载更多 */
public class XListView extends ListView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private XListViewListener listener;
	private final TextView header, footer;
	/**
	 * Empty until setRefreshTime is called, and then shown in parentheses after the refresh label.
	 */
	private String refreshTime = "";

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context);
		footer = row(context);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footer.setText("正在加载...");
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		// Added in the constructor, before any adapter is set, and not selectable as list items;
		// their own click listeners still fire.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setPullRefreshEnable(true);
		setPullLoadEnable(false);
	}

	private static TextView row(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 24, 0, 24);
		return row;
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		header.setVisibility(enable ? VISIBLE : GONE);
		// Re-enabling also resets the header to its idle label.
		stopRefresh();
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		// With an empty refreshTime only the label is shown; otherwise the last time follows it in
		// parentheses.
		header.setText("刷新" + (refreshTime.isEmpty() ? "" : "（上次：" + refreshTime + "）"));
	}

	public void stopLoadMore() {
		footer.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		stopRefresh();
	}

}
