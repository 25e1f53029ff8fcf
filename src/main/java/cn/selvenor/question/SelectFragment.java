package cn.selvenor.question;

import androidx.fragment.app.Fragment;

/** 答题卡片段的类型 */
public class SelectFragment extends Fragment {
}
