package com.telmetra.android.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * True for a plain decimal number such as "4", "4.5" or "-73.98"; false for null.
	 */
	public static boolean isDouble(String str) {
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * True for a plain whole number such as "12"; false for null.
	 */
	public static boolean isInteger(String str) {
		return str != null && str.matches("-?\\d+");
	}
}
