/*
 * Value object for one name card row, made of type, label, style, level, title, subtitle, flags
 * and an optional tag. equals compares all of these except flags. Tags match when both are null,
 * or when this tag's equals accepts the other tag.
 */
package com.xiaomi.channel.common.namecard;

import android.util.Pair;

public class CardKey
{
  int flags;
  int level;
  Pair<String, String> label;
  Object tag;
  String title;
  String subtitle;
  int style;
  int type;
  
  public CardKey(int paramInt1, Pair<String, String> paramPair, int paramInt2, int paramInt3, String paramString1, String paramString2, int paramInt4)
  {
    this.type = paramInt1;
    this.label = paramPair;
    this.style = paramInt2;
    this.level = paramInt3;
    this.title = paramString1;
    this.subtitle = paramString2;
    this.flags = paramInt4;
    this.tag = null;
  }
  
  public CardKey(int paramInt1, Pair<String, String> paramPair, int paramInt2, int paramInt3, String paramString1, String paramString2, int paramInt4, Object paramObject)
  {
    this.type = paramInt1;
    this.label = paramPair;
    this.style = paramInt2;
    this.level = paramInt3;
    this.title = paramString1;
    this.subtitle = paramString2;
    this.flags = paramInt4;
    this.tag = paramObject;
  }
  
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    // Only the exact CardKey class matches, so a subclass instance is never equal. Label, title
    // and subtitle are compared through their own equals, so they must be non-null on this side.
    if (paramObject.getClass() == CardKey.class)
    {
      CardKey localCardKey = (CardKey)paramObject;
      if (!((this.type == localCardKey.type) && (this.label.equals(localCardKey.label)) && (this.style == localCardKey.style) && (this.level == localCardKey.level) && (this.title.equals(localCardKey.title)) && (this.subtitle.equals(localCardKey.subtitle))))
        return false;
      if ((this.tag == null) && (localCardKey.tag != null))
        return false;
      if ((this.tag == null) && (localCardKey.tag == null))
        return true;
      if (this.tag != null)
        return this.tag.equals(localCardKey.tag);
    }
    return false;
  }
}
