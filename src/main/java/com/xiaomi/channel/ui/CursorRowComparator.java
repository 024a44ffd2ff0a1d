/*
 * Orders row arrays for the invite-local-friend screen by a count, larger counts first.
 */
package com.xiaomi.channel.ui;

import java.util.Comparator;

class CursorRowComparator
  implements Comparator<Object[]>
{
  final InviteLocalFriendActivity activity;
  
  CursorRowComparator(InviteLocalFriendActivity activity)
  {
    this.activity = activity;
  }
  
  // sorts rows by the integer in column 2, largest first
  public int compareRows(Object[] row1, Object[] row2)
  {
    Integer count1 = (Integer)row1[2];
    Integer count2 = (Integer)row2[2];
    // Compares the unboxed values, so equal counts return 0. A null in column 2 throws. Example: 5
    // against 3 returns -1, so the row with 5 sorts first.
    if (count1.intValue() < count2.intValue()) {
      return 1;
    }
    if (count1.intValue() > count2.intValue()) {
      return -1;
    }
    return 0;
  }
  
  @Override
  public int compare(Object[] row1, Object[] row2)
  {
    return compareRows(row1, row2);
  }
}
