package cn.selvenor.main;

import androidx.fragment.app.Fragment;

/** 第二页 */
public class SecondPageFragment extends Fragment {
}
