/*
 * Adds a DateUtils QQ-number check after the base text edit check, rejecting text that fails it.
 */
package cn.selvenor.account;

import cn.selvenor.main.TextEditAct;

import util.DateUtils;

/**
 * QQ编辑
 *
 */
public class QQEditAct extends TextEditAct {
	@Override
	protected boolean checkInput() {
		boolean result = super.checkInput();
		if (result && !DateUtils.isQQ(text)) {
			showMessage("QQ号不符合规则");
			result = false;
		}
		return result;
	}
}
