/*
 * Orders background items newest first by lastModified, so 200 sorts before 100 and equal times
 * compare as 0. The raw compare casts both arguments to BkgImgObj, so a list holding other types
 * throws ClassCastException.
 */
package com.xiaomi.channel.common.controls;

import java.util.Comparator;

class BkgImgComparator
  implements Comparator
{
  final BackgroundSelectActivity activity;
  
  BkgImgComparator(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  public int compareByCount(BackgroundSelectActivity.BkgImgObj paramBkgImgObj1, BackgroundSelectActivity.BkgImgObj paramBkgImgObj2)
  {
    if (paramBkgImgObj1.lastModified > paramBkgImgObj2.lastModified) {
      return -1;
    }
    if (paramBkgImgObj1.lastModified == paramBkgImgObj2.lastModified) {
      return 0;
    }
    return 1;
  }
  
  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    return compareByCount((BackgroundSelectActivity.BkgImgObj)paramObject1, (BackgroundSelectActivity.BkgImgObj)paramObject2);
  }
}
