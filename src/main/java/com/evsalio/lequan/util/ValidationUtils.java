/*
 * Static format checks for a mobile number, an email address, a WeChat ID and an ID-card number;
 * each returns false for null input.
 */
package com.evsalio.lequan.util;

import java.util.regex.Pattern;

/**
 * 表单校验：手机号、身份证号、邮箱、微信号
 */
public class ValidationUtils {

	/**
	 * Exactly 11 digits: a 1, a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * The domain needs at least one dot-separated label after the first, so user@host is rejected.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 微信号：6～20位，字母开头，可用字母、数字、下划线和减号
	private static final Pattern WECHAT = Pattern.compile("^[a-zA-Z][\\w-]{5,19}$");
	/**
	 * 15-digit numbers pass on format alone, with no checksum.
	 */
	private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
	private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");
	/**
	 * Exactly 17 weights, one for each leading digit of an 18-digit number; the final character is
	 * checked against ID_CARD_CHECK_CODES.
	 */
	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CARD_CHECK_CODES = "10X98765432";

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isWechat(String str) {
		return str != null && WECHAT.matcher(str).matches();
	}

	/**
	 * 15位旧身份证号，或末位校验码正确的18位身份证号
	 */
	public static boolean isIdCard(String str) {
		if (str == null) {
			return false;
		}
		if (ID_CARD_15.matcher(str).matches()) {
			return true;
		}
		if (!ID_CARD_18.matcher(str).matches()) {
			return false;
		}
		// Example: if the weighted digits sum to 189, then 189 % 11 = 2, and
		// ID_CARD_CHECK_CODES.charAt(2) is 'X', so the last character must be X or x.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (str.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
		}
		return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
	}
}
