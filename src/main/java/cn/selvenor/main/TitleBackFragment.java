/*
 * Title bar fragment with a back button and a title. The back button calls the host activity's
 * back handling.
 */
package cn.selvenor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** 标题栏：返回按钮与标题 */
public class TitleBackFragment extends Fragment {
	/**
	 * Set in onCreateView, so setTitle, getBackButton and setNightMode must only be called after
	 * the view is created, or they act on null.
	 */
	private View root, backButton;
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_title_back, container, false);
		backButton = root.findViewById(R.id.title_back_btn);
		titleText = (TextView) root.findViewById(R.id.title_back_text);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity's onBackPressed, so any override the activity has also
				// applies to this button.
				getActivity().onBackPressed();
			}
		});
		return root;
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Exposes the button so a host can hide it or give it a different click handler.
	 */
	public View getBackButton() {
		return backButton;
	}

	public void setNightMode(boolean night) {
		// Switches only the bar's background colour between the night and day resources.
		root.setBackgroundResource(night ? R.color.title_bg_night : R.color.title_bg);
	}
}
