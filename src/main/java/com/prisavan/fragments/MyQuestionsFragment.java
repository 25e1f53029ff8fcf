package com.prisavan.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** A page of the other version's main screen; this program shows it empty. */
public class MyQuestionsFragment extends Fragment {
	public MyQuestionsFragment() {
		super(R.layout.fragment_page);
	}

	public static MyQuestionsFragment newInstance(boolean showBack) {
		MyQuestionsFragment fragment = new MyQuestionsFragment();
		Bundle args = new Bundle();
		args.putBoolean("showBack", showBack);
		fragment.setArguments(args);
		return fragment;
	}
}
