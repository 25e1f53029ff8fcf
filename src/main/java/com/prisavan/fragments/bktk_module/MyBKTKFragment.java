/*
 * Shows the fragment_page layout, passed to Fragment's constructor, and has no behaviour of its
 * own.
 */
package com.prisavan.fragments.bktk_module;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** A page of the other version's main screen; this program shows it empty. */
public class MyBKTKFragment extends Fragment {
	public MyBKTKFragment() {
		super(R.layout.fragment_page);
	}
}
