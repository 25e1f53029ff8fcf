/*
 * Title bar fragment with a left button, a title and a right button. The left button calls the
 * host activity's back handling, and hosts can show or hide either button.
 */
package cn.selvenor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** 标题栏：返回、标题、右侧按钮 */
public class TitleHomeFragment extends Fragment {
	/**
	 * Set in onCreateView, so the setters below only work after the view is created. No click
	 * handler is set on the right button here.
	 */
	private View leftButton, rightButton;
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_title_home, container, false);
		leftButton = view.findViewById(R.id.title_left_btn);
		rightButton = view.findViewById(R.id.title_right_btn);
		titleText = (TextView) view.findViewById(R.id.title_text);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Takes the View visibility constants, such as View.VISIBLE or View.GONE.
	 */
	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}
}
