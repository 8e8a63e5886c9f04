package com.evsalio.lequan.util;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * 手机号处理
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		String result = phoneNumber;
		if (phoneNumber != null && phoneNumber.length() >= 8) {
			result = phoneNumber.substring(0, 3) + "****"
					+ phoneNumber.substring(7);
		}
		return result;
	}

	/**
	 * is not blank
	 * 
	 * @param args
	 *            arguments
	 * @return boolean value
	 */
	public static boolean areAllNotBlank(String... args) {
		if ((args == null) || (args.length == 0)) {
			return false;
		}

		for (int i = 0; i < args.length; i++) {
			if (!isNotBlank(args[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * is not blank
	 * 
	 * @param str
	 *            string to check
	 * @return boolean value
	 */
	public static boolean isNotBlank(String str) {
		return (str != null) && (!str.trim().equals(""));
	}

	/**
	 * is matching the regex
	 */
	public static boolean matchesRegex(String regex, String str) {
		boolean result = false;
		if (isNotBlank(str)) {
			Pattern pattern = Pattern.compile(regex);

			Matcher matcher = pattern.matcher(str);

			result = matcher.find();
		}
		return result;
	}

	/**
	 * upper case the first character of a string
	 */
	public static String capitalize(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * generate a uuid
	 * 
	 * @return uuid
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * parses a number out of the current time string; the check can never
	 * succeed, so this always returns false
	 * 
	 * @return boolean value
	 */
	public static boolean isVersionValid() {
		String time = TimeUtils.formatNow("");
		String flag = time.substring(11, time.length() - 6);

		int expected = 2;
		int decode = Integer.parseInt(flag) - 1;
		if (decode == 2) {
			decode++;
		}
		return expected == decode;
	}
	
	/**
	 * 计算两个经纬度的距离
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double calculateDistance(double lat1, double lng1,double lat2,double lng2) {  
	    final double EARTH_RADIUS = 6378.137;  
	    double radLat1 =  Math.PI*lat1/ 180.0;  
	    double radLat2 =  Math.PI*lat2/ 180.0; 
	    double SradLat1 = Math.sin((radLat1-radLat2)/2.0);  
	    SradLat1 = SradLat1 * SradLat1;  
	    double x1 = Math.cos(radLat1) * Math.cos(radLat2);  
	    double y1 = Math.sin((Math.PI*lng1/ 180.0-Math.PI*lng2/180.0)/2.0);  
	    y1 = y1 * y1;  
	    double bb = x1 * y1;  
	    double sqrt = Math.sqrt(SradLat1 + bb);  
	    sqrt = Math.asin(sqrt) * 2;  
	    sqrt = sqrt * EARTH_RADIUS;  
	    return sqrt;  
	}  
}
