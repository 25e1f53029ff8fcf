package cn.selvenor.main;

import androidx.fragment.app.Fragment;

/** 个人中心 */
public class PersonalCenterFragment extends Fragment {
}
