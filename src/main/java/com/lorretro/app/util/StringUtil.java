package com.lorretro.app.util;

import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+(\\.\\d+)?$");

	/** True for null, "" and text of spaces only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(TextView tv) {
		return tv == null || isEmpty(tv.getText().toString());
	}

	/** A mainland mobile number: 11 digits, "1" then 3 to 9; spaces around it are not allowed. */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	/** The same rule as isPhone, on the number with its surrounding spaces trimmed. */
	public static boolean getisPhone(String s) {
		return s != null && isPhone(s.trim());
	}

	/** A non-negative decimal such as "100" or "12.5". */
	public static boolean isNumber(String s) {
		return s != null && NUMBER.matcher(s.trim()).matches();
	}

	/** Drops trailing zeros after the dot, and the dot itself: "100.00" gives "100", "1.50" gives "1.5". */
	public static String subZeroAndDot(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf('.') > 0) {
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return s;
	}

	public static String getNotEndZero(String s) {
		return subZeroAndDot(s);
	}

	/**
	 * The display date "yyyy.MM.dd" of a server date: epoch milliseconds, or text that starts with
	 * "yyyy-MM-dd". Other text is returned as it is.
	 */
	public static String getFormatDate(String s) {
		if (isEmpty(s)) {
			return "";
		}
		if (s.matches("\\d{12,}")) {
			return ConstantValue.format1.format(new Date(Long.parseLong(s)));
		}
		if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return s.substring(0, 10).replace('-', '.');
		}
		return s;
	}
}
