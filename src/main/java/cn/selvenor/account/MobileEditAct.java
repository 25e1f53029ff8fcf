package cn.selvenor.account;

import cn.selvenor.main.TextEditAct;

import util.DateUtils2;

/**
 * 手机号编辑
 *
 */
public class MobileEditAct extends TextEditAct {
	@Override
	protected boolean checkInput() {
		boolean result = super.checkInput();
		if (result && !DateUtils2.isMobile(text)) {
			showMessage("手机号不符合规则");
			result = false;
		}
		return result;
	}
}
