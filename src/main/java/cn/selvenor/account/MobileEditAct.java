/*
 * Adds a DateUtils mobile-number check after the base text edit check, rejecting text that fails
 * it.
 */
package cn.selvenor.account;

import cn.selvenor.main.TextEditAct;

import util.DateUtils;

/**
 * 手机号编辑
 *
 */
public class MobileEditAct extends TextEditAct {
	@Override
	protected boolean checkInput() {
		boolean result = super.checkInput();
		if (result && !DateUtils.isMobile(text)) {
			showMessage("手机号不符合规则");
			result = false;
		}
		return result;
	}
}
