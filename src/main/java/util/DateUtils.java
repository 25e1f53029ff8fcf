package util;

import java.text.SimpleDateFormat;
import java.util.Date;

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
}
