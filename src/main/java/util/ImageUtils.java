/*
 * Writes a bitmap as a full-quality PNG into the app's external Pictures directory. When that
 * directory is not available it writes into the internal files directory instead, and it returns
 * the file's path.
 */
package util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import cn.selvenor.App;

/** 图片存储 */
public class ImageUtils {

	/** 把图片以 PNG 存到应用的图片目录下的 name（如 "/a.png"），返回其路径；失败时返回 null */
	public static String saveBitmap(Bitmap bitmap, String name) {
		File dir = App.getInstance().getExternalFilesDir("Pictures");
		if (dir == null) {
			dir = App.getInstance().getFilesDir();
		}
		// name is appended to the directory path as it is, so it must begin with a separator, as
		// in "/a.png".
		File file = new File(dir.getPath() + name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
