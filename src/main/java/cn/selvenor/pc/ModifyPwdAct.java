/*
 * Change-password screen that reuses the reset-password screen and its password rules. It replaces
 * only the step that saves the new password, which here goes through the logged-in session.
 */
package cn.selvenor.pc;

import android.os.Bundle;

import java.util.HashMap;

import cn.selvenor.App;
import cn.selvenor.account.ResetPasswordAct;

/** 修改密码：新密码输入两次，规则同重置密码，经登录状态保存到服务器 */
public class ModifyPwdAct extends ResetPasswordAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so it replaces any title the parent screen set.
		setTitle("修改密码");
	}

	@Override
	protected void resetPassword(String newPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("newpwd", newPwd);
		request("http://api.example/Api/modifypwd.ashx", params, 0);
	}
}
