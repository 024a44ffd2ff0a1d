package com.xiaomi.channel.ui;

import java.util.Comparator;

/**
 * Sorts rows by the Integer in column 2, largest first; rows must hold a non-null Integer there.
 */
class CursorRowComparator
  implements Comparator<Object[]>
{
  final InviteLocalFriendActivity activity;
  
  CursorRowComparator(InviteLocalFriendActivity paramInviteLocalFriendActivity)
  {
    this.activity = paramInviteLocalFriendActivity;
  }
  
  // sorts rows by the integer in column 2, largest first
  public int compareRows(Object[] paramArrayOfObject1, Object[] paramArrayOfObject2)
  {
    Integer localInteger1 = (Integer)paramArrayOfObject1[2];
    Integer localInteger2 = (Integer)paramArrayOfObject2[2];
    // Compared explicitly instead of by subtraction, so large values cannot overflow the result.
    if (localInteger1.intValue() < localInteger2.intValue()) {
      return 1;
    }
    if (localInteger1.intValue() > localInteger2.intValue()) {
      return -1;
    }
    return 0;
  }
  
  @Override
  public int compare(Object[] paramArrayOfObject1, Object[] paramArrayOfObject2)
  {
    return compareRows(paramArrayOfObject1, paramArrayOfObject2);
  }
}
