/*
 * Tightens the base text edit check by also requiring DateUtils to accept the text as an email
 * address.
 */
package cn.selvenor.account;

import cn.selvenor.main.TextEditAct;

import util.DateUtils;

/**
 * 邮箱编辑
 */
public class EmailEditAct extends TextEditAct {
	@Override
	protected boolean checkInput() {
		boolean result = super.checkInput();
		if (result && !DateUtils.isEmail(text)) {
			showMessage("邮箱不符合规则");
			result = false;
		}
		return result;
	}
}
