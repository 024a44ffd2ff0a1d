/*
 * Holds two string pairs side by side as public, mutable fields with no other behaviour.
 */
package com.xiaomi.channel.common.namecard;

import android.util.Pair;

public class NamePair
{
  public Pair<String, String> first;
  public Pair<String, String> second;
  
  public NamePair(Pair<String, String> paramPair1, Pair<String, String> paramPair2)
  {
    this.first = paramPair1;
    this.second = paramPair2;
  }
}
