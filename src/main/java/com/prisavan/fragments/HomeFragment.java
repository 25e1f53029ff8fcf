package com.prisavan.fragments;

import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;

/** The home page of the other version's main screen; this program shows it empty. */
public class HomeFragment extends Fragment {
	public HomeFragment() {
		super(R.layout.fragment_home_page);
	}

	/** Keeps the stored notification flag ("1" on, "0" off) in step with the system setting. */
	public void updateNoticeAuthority(String value) {
		PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
				.putString("isOpenNoticeAuthority", value).apply();
	}
}
