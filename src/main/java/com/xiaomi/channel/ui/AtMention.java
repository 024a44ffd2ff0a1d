/*
 * Holds one @-mention, made of the mentioned account, its display name and the start and end
 * offsets it spans; for example, offsets 3 and 8 give a length of 5.
 */
package com.xiaomi.channel.ui;

class AtMention {
  public CharSequence account;
  
  public CharSequence name;
  
  public int start;
  
  public int end;
  
  public String toMentionText() {
    return "@" + this.name + "<" + this.account + ">";
  }
  
  public int getLength() {
    return this.end - this.start;
  }
  
  public String toNameMention() {
    return "@" + this.name;
  }
}
