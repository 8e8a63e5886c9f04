/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 uppercase hex characters,
 * returning null if any step throws.
 */
package com.evsalio.lequan.util;

import java.security.MessageDigest;

/**
 * 使用md5加密实现一些便捷方法
 * 
 */
public class Md5Utils {
	/**
	 * 传入String、使用md5加密
	 * @param original
	 * @return
	 */
	public static final String md5Hex(String original) {

		  char md5String[] = {
		    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		    'A', 'B', 'C', 'D', 'E', 'F'
		  };
		  String md5Str = null;
		  try
		    {
		    byte[] bytes    = original.getBytes("UTF-8");
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    md.update(bytes);
		    byte[] updateBytes = md.digest();
		    int len = updateBytes.length;
		    char[] myChar = new char[len*2];
		    int k = 0;

		    for (int i = 0; i < len; i++) {
		      byte byte0 = updateBytes[i];
		      // Each byte yields two characters, high nibble first; masking with 0x0f keeps the
		      // index within 0 to 15 even for negative bytes.
		      myChar[k++] = md5String[byte0 >>> 4 & 0x0f];
		      myChar[k++] = md5String[byte0 & 0x0f];
		    }

		    md5Str = new String(myChar);

		    }
		  catch(Exception e)
		    {
		    }
		  return md5Str;
	}
	
}
