/*
 * Shows the fragment_page layout and nothing more; newInstance ignores showBack and returns a
 * plain instance, so both ways of creating it give the same page.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** A page of the other version's main screen; this program shows it empty. */
public class MyQuestionsFragment extends Fragment {
	public MyQuestionsFragment() {
		super(R.layout.fragment_page);
	}

	public static MyQuestionsFragment newInstance(boolean showBack) {
		return new MyQuestionsFragment();
	}
}
