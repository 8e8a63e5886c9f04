/*
 * Reports whether two string maps hold the same keys with the same values, treating a null value
 * as equal only to another null value.
 */
package com.evsalio.lequan.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapEqualUtils {
	/**
	 * 比较两个Map完全相等
	 * @param m1
	 * @param m2
	 * @return boolean
	 */
	public static boolean mapsEqual(Map<String , String> m1, Map<String ,String> m2) {
		// Equal sizes plus every key of m1 being found in m2 means the key sets match, so m2 needs
		// no second pass.
		if (m1.size() == m2.size()) {
			Set<Entry<String , String>> entrys1 = m1.entrySet();
			boolean b = true;
			Iterator<Entry<String , String>> i1 = entrys1.iterator();
			while(i1.hasNext()) {
				Entry<String , String> e1 = i1.next();
				if (m2.containsKey(e1.getKey())) {
					String v1 = e1.getValue();
					String v2 = m2.get(e1.getKey());
					if (v1 != null && v2 != null) {
						if (v1.equals(v2)) {
							b = true;
						} else {
							b = false;
							break;
						}
					} else if (v1 == null && v2 == null) {
						b = true;
					} else {
						b = false;
						break;
					}
				} else {
					b = false;
					break;
				}
			}
			if (b == true)
				return true;
		}
		return false;
			
	}
}
