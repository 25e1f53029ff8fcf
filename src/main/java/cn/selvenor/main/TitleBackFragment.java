package cn.selvenor.main;

/** 带返回按钮的标题栏 */
public class TitleBackFragment extends TitleHomeFragment {
}
