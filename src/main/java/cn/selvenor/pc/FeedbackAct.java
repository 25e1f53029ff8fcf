package cn.selvenor.pc;

import cn.selvenor.main.TextSizeSetting;

/** 意见反馈（设置页只打开它；提交反馈的接口不在本应用中） */
public class FeedbackAct extends TextSizeSetting {

	@Override
	protected String title() {
		return "意见反馈";
	}
}
