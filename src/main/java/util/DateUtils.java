/*
 * Static helpers for formatting times, numbers and prices, for checking input text with regular
 * expressions, for making a six-digit code and for spotting a repeated click. Each formatter
 * builds a new SimpleDateFormat with the default locale and time zone, so the day name follows the
 * device language.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DateUtils {

	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** 今天是星期几 */
	public static String getDayLabel() {
		return format(System.currentTimeMillis(), "EEEE");
	}

	public static String formatRange(long start, long end) {
		return format(start, "HH:mm") + "-" + format(end, "HH:mm");
	}

	/** 输入格式校验 */
	public static boolean isMobile(String text) {
		// Eleven digits beginning with 1, such as "13800000001"; matches() requires the whole text
		// to fit.
		return text != null && text.matches("1\\d{10}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isIdNumber(String text) {
		// Either 15 digits, or 17 digits followed by a digit, X or x.
		return text != null && text.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static boolean isQQ(String text) {
		return text != null && text.matches("[1-9]\\d{4,10}");
	}

	public static boolean isAuthCode(String text) {
		return text != null && text.matches("\\d{4,6}");
	}

	public static String randomCode() {
		// nextInt(900000) gives 0 to 899999, so the result is 100000 to 999999 and always has six
		// digits.
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	private static long lastClick;

	/** 一秒内的重复点击 */
	public static boolean isRepeatedClick() {
		long now = System.currentTimeMillis();
		// Compares with the previous call and then records this one, so taps at 0, 600 and 1300 ms
		// give false, true, true: each tap restarts the window. The stamp is one static shared by
		// all callers.
		boolean repeated = now - lastClick < 1000;
		lastClick = now;
		return repeated;
	}

	public static String formatNumber(double value) {
		return new java.text.DecimalFormat("0.##").format(value);
	}

	/** 秒数显示为 mm:ss 或 hh:mm:ss */
	public static String formatTime(int seconds) {
		// 3725 s gives h=1, m=2, s=5 and shows "01:02:05"; 125 s has no hours and shows "02:05".
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	/** 秒数显示为 X小时Y分Z秒 */
	public static String formatTimeDesc(int seconds) {
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		// 3605 s gives "1小时0分5秒", because minutes are shown whenever hours are; 5 s gives "5秒".
		return (h > 0 ? h + "小时" : "") + (h > 0 || m > 0 ? m + "分" : "") + s + "秒";
	}
	/** 当前时间，按给定格式 */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 金额，保留两位小数 */
	public static String formatPrice(Double value) {
		return String.format("%.2f", value);
	}

	/** 日期时间文字只取日期部分 */
	public static String formatDate(String time) {
		// null, or text shorter than ten characters, comes back unchanged; otherwise the first ten
		// characters are returned.
		return time == null || time.length() < 10 ? time : time.substring(0, 10);
	}

	/** 把文中所有的 token 换成 value */
	public static String replace(String src, String token, String value) {
		return src.replace(token, value == null ? "" : value);
	}
}
