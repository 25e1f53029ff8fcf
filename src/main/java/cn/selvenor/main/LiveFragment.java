package cn.selvenor.main;

import androidx.fragment.app.Fragment;

/** 直播 */
public class LiveFragment extends Fragment {
}
