/*
 * Turns bytes into their MD5 digest as lowercase hex text, two characters per byte, and rethrows
 * any digest failure as IllegalStateException.
 */
package cn.selvenor.wxapi;

import java.security.MessageDigest;

/** MD5 摘要，十六进制小写 */
public class HashUtil {
	public static String digest(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
