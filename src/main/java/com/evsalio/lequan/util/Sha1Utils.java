/*
 * Hashes a string with SHA-1 and renders the digest as uppercase hex.
 */
package com.evsalio.lequan.util;

import java.security.MessageDigest;

/**
 * 使用sha1加密实现一些便捷方法
 */
public class Sha1Utils {
	/**
	 * 传入String、使用sha1加密，返回大写十六进制串
	 * @param original
	 * @return
	 */
	public static String sha1Hex(String original) {
		char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// A null input throws here and is caught, so the method returns null rather than
			// throwing.
			byte[] digest = md.digest(original.getBytes("UTF-8"));
			// SHA-1 yields 20 bytes, so the result is always 40 hex characters.
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The byte is sign-extended to int; >>> 4 followed by & 0x0f keeps only the high
				// nibble, so byte 0xAB gives 'A' here and 'B' on the next line.
				chars[i * 2] = hexChars[digest[i] >>> 4 & 0x0f];
				chars[i * 2 + 1] = hexChars[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (Exception e) {
			return null;
		}
	}
}
