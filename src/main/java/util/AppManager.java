package util;

import cn.selvenor.App;

/** 退出程序 */
public class AppManager {

	public static void exit() {
		App.finishAllActivities();
	}

	public static void exitApp() {
		exit();
	}

	public static void release() {
		exit();
	}
}
