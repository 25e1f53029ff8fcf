package cn.selvenor.pc;

import cn.selvenor.main.TextSizeSetting;

/** 修改密码（设置页只打开它；修改密码的接口不在本应用中） */
public class ModifyPwdAct extends TextSizeSetting {

	@Override
	protected String title() {
		return "修改密码";
	}
}
