/*
 * Reads the app's versionName from the package manager, and returns an empty string if the lookup
 * throws.
 */
package util;

/** 应用信息 */
public class AppManager {

	/** 应用的版本名 */
	public static String getVersionName(android.content.Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
