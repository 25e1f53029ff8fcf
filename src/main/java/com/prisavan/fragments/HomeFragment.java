/*
 * Shows the fragment_home_page layout, passed to Fragment's constructor, and has no behaviour of
 * its own.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** The home page of the other version's main screen; this program shows it empty. */
public class HomeFragment extends Fragment {
	public HomeFragment() {
		super(R.layout.fragment_home_page);
	}
}
