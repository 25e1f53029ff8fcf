/*
 * Shows the fragment_page layout, passed to Fragment's constructor, and has no behaviour of its
 * own.
 */
package com.prisavan.fragments.module2;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** A page of the other version's main screen; this program shows it empty. */
public class FeaturedCourseTowFragment extends Fragment {
	public FeaturedCourseTowFragment() {
		super(R.layout.fragment_page);
	}
}
