/*
 * Adds a DateUtils identity-number check after the base text edit check passes, showing an error
 * when it fails.
 */
package cn.selvenor.account;

import cn.selvenor.main.TextEditAct;

import util.DateUtils;

/**
 * 身份证号编辑
 *
 */
public class IdNumEditAct extends TextEditAct {
	@Override
	protected boolean checkInput() {
		boolean result = super.checkInput();
		if (result && !DateUtils.isIdNumber(text)) {
			showMessage("身份证号不符合规则");
			result = false;
		}
		return result;
	}
}
