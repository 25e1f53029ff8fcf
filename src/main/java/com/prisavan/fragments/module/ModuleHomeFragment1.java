/*
 * Shows the fragment_home_page layout, passed to Fragment's constructor, and has no behaviour of
 * its own.
 */
package com.prisavan.fragments.module;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** A page of the other version's main screen; this program shows it empty. */
public class ModuleHomeFragment1 extends Fragment {
	public ModuleHomeFragment1() {
		super(R.layout.fragment_home_page);
	}
}
