package util;

import java.util.Random;

/** 输入格式校验 */
public class DateUtils2 {

	public static boolean isMobile(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isIdNumber(String text) {
		return text != null && text.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static boolean isQQ(String text) {
		return text != null && text.matches("[1-9]\\d{4,10}");
	}

	public static boolean isAuthCode(String text) {
		return text != null && text.matches("\\d{4,6}");
	}

	public static String randomCode() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}
}
