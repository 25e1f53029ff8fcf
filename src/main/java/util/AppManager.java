package util;

import cn.selvenor.App;

/** 退出程序 */
public class AppManager {

	public static void exit() {
		App.finishAllActivities();
	}

	/** 应用的版本名 */
	public static String getVersionName(android.content.Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
