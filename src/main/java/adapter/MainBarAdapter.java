/*
 * Binds the bottom tab bar in a RecyclerView. A row counts as selected when its tab's type string
 * equals selectedType, and that one state marks the row's container, icon and title.
 * setSelectedType and setRedDot change the state and rebind every row. Clicks go to the optional
 * listener: a tap on the selected tab calls onScrollTop, and a tap on any other tab calls
 * onItemClick with the row's current position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvenor.R;

import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * The bottom tab bar: icon and title per tab, the selected tab marked, a red dot on the tab of
 * type 8 (the one the red-dot request asks about). Tapping the selected tab again asks its page
 * to scroll to the top.
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.Holder> {

	/**
	 * Implemented by the host screen: onItemClick to switch tabs, onScrollTop for a repeat tap.
	 */
	public interface OnMainBarClickListener {
		void onItemClick(View v, int position);

		void onScrollTop(View v);
	}

	private final Context context;
	private final List<MainBarList> tabs;
	/**
	 * Held as a number but compared as text with each tab's type.
	 */
	private int selectedType;
	private boolean redDot;
	/**
	 * Optional; while it is null, taps on tabs do nothing.
	 */
	private OnMainBarClickListener listener;

	public MainBarAdapter(int type, Context context, List<MainBarList> tabs, int templateId, boolean hasRed,
			boolean isShow) {
		this.selectedType = type;
		this.context = context;
		this.tabs = tabs;
		this.redDot = hasRed;
	}

	public List<MainBarList> getTabs() {
		return tabs;
	}

	public void setRedDot(boolean redDot) {
		this.redDot = redDot;
		notifyDataSetChanged();
	}

	public void setSelectedType(int type) {
		selectedType = type;
		notifyDataSetChanged();
	}

	public void setOnMainBarClickListener(OnMainBarClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		final MainBarList tab = tabs.get(position);
		// Example: selectedType 3 becomes "3" and matches a tab whose getType() is "3". A type of
		// "03" or null never matches.
		final boolean selected = String.valueOf(selectedType).equals(tab.getType());
		// An icon of 0 sets nothing, so a reused row keeps the image it showed before.
		if (tab.getIcon() != 0) {
			holder.icon.setImageResource(tab.getIcon());
		}
		holder.title.setText(tab.getTitle());
		holder.itemView.setSelected(selected);
		holder.icon.setSelected(selected);
		holder.title.setSelected(selected);
		// The dot shows only when redDot is on and the tab's type is exactly "8". Every other row
		// hides the dot with GONE so it takes no space.
		holder.dot.setVisibility(redDot && "8".equals(tab.getType()) ? View.VISIBLE : View.GONE);
		// selected is captured at bind time. Any selection change rebinds all rows, so the
		// captured value stays current.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				if (selected) {
					listener.onScrollTop(v);
				} else {
					// The position is read at click time, not bind time, so it follows later
					// moves. During a removal it can be RecyclerView.NO_POSITION (-1).
					listener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return tabs.size();
	}

	/**
	 * Caches the icon, title and dot views found once in item_main_bar.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final View dot;

		Holder(View view) {
			super(view);
			icon = view.findViewById(R.id.main_bar_icon);
			title = view.findViewById(R.id.main_bar_title);
			dot = view.findViewById(R.id.main_bar_dot);
		}
	}
}
