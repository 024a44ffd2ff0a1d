/*
 * Comparator for Object[] rows that delegates to compareByCount, which reads an Integer from index
 * 2 of each row.
 */
package com.xiaomi.channel.ui;

import java.util.Comparator;

class CountComparator implements Comparator<Object[]>
{

    CountComparator(RecipientsListActivity recipientsListActivity) {
        this.activity = recipientsListActivity;
    }

    // Sorts by the count in column 2, highest first
    public int compareByCount(Object[] objThis, Object[] objThat)
    {
        Integer thisCount = (Integer)objThis[2];
        Integer thatCount = (Integer)objThat[2];
        // Example: counts 5 and 3 give -1, so the 5 row sorts first; 3 and 5 give 1, and equal
        // counts give 0. A null count throws NullPointerException on unboxing.
        if(thisCount.intValue() < thatCount.intValue())
            return 1;
        return thisCount.intValue() <= thatCount.intValue() ? 0 : -1;
    }

    @Override
    public int compare(Object[] objThis, Object[] objThat)
    {
        return compareByCount(objThis, objThat);
    }

    final RecipientsListActivity activity;
}
