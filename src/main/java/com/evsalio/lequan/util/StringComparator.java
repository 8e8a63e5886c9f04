package com.evsalio.lequan.util;

import java.util.Comparator;

/**
 * 作用:比较String
 */
public class StringComparator implements Comparator {
	public int compare(Object o1,Object o2) {
		String v1 = (String)o1;
		String v2 = (String)o2;
		return compareStrings(v1,v2);
	}
	
	/**
	* 比较两个字符串  
	* 返回值:
	* 负整数   -》 s1小于s2
	* 0   -》s1和s2大小相等
	* 正整数   -》s1大于s2
	*/
	public int compareStrings(String s1,String s2) {
		return s1.compareTo(s2);
	}
}
