/*
 * Orders contact rows by the Integer in slot 2, largest first, so a sort puts the highest counts
 * at the top.
 */
package com.xiaomi.channel.common.controls;

import java.util.Comparator;

class ContactCountComparator implements Comparator<Object[]> {

	final PhoneContactsListActivity activity;

	ContactCountComparator(PhoneContactsListActivity activity) {
		this.activity = activity;
	}

	public int compareByCount(Object[] contact1, Object[] contact2) {
		Integer count1 = (Integer) contact1[2];
		Integer count2 = (Integer) contact2[2];
		// The sign is reversed to give descending order. Counts 5 and 3 return -1, so 5 comes
		// first; equal counts return 0.
		if (count1.intValue() < count2.intValue()) {
			return 1;
		} else if (count1.intValue() > count2.intValue()) {
			return -1;
		}
		return 0;
	}

	@Override
	public int compare(Object[] lhs, Object[] rhs) {
		return compareByCount(lhs, rhs);
	}
}
