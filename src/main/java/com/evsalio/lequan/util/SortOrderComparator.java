package com.evsalio.lequan.util;

import java.util.Comparator;

/**
 * Comparator to compare the given String according to the provided ordination
 *  (ascending/descending) 
 *
 */
public class SortOrderComparator implements Comparator {
	/**
	 * Method that permits apply a Comparator object
	 */
	@Override
	public int compare(Object val1, Object val2) {
		return compareStrings((String) val1, (String) val2);
	}

	public final static int ASCENDING = 1;

	public final static int DESCENDING = -1;

	private int order;

	public SortOrderComparator(int order) {
		this.order = order;
	}

	public SortOrderComparator() {
	}

	/**
	 * Method that makes the comparation of the parameters val1 and val2
	 * @param val1 Value 1
	 * @param val2 Value 2
	 * @return Resulting order
	 */
	public int compareStrings(String val1, String val2) {
		if (order == DESCENDING)
			return compareDescending(val1, val2);
		else
			return compareAscending(val1, val2);
	}

	/**
	 * Compare values in ascending form
	 * @param val1 Value 1
	 * @param val2 Value 2
	 * @return 1, -1 or 0 according to the relation between the two values
	 */
	private int compareAscending(String val1, String val2) {
		return (val1.compareTo(val2) < 0 ? -1 : (val1.compareTo(val2) > 0 ? 1
				: 0));
	}
	
	/**
	 * Compare values in descending form
	 * @param val1 Value 1
	 * @param val2 Value 2
	 * @return 1, -1 or 0 according to the relation between the two values
	 */
	private int compareDescending(String val1, String val2) {
		return (val1.compareTo(val2) > 0 ? -1 : (val1.compareTo(val2) < 0 ? 1
				: 0));
	}
}
