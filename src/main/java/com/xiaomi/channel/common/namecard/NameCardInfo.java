/*
 * Serializable holder for a card's display name, visibility, shareable flag, extra and remark. Its
 * strings default to empty and both flags to true. readFields and writeFields stream the same five
 * fields in the same order, so a change to one must be matched in the other.
 */
package com.xiaomi.channel.common.namecard;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NameCardInfo
  implements Serializable
{
  private static final long SERIAL_VERSION = -2030198633377523816L;
  public String displayName = "";
  public String extra = "";
  public String remark = "";
  public boolean shareable = true;
  public boolean visible = true;
  
  public NameCardInfo()
  {
    this("", true, true);
  }
  
  public NameCardInfo(String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    this(paramString, paramBoolean1, paramBoolean2, "", "");
  }
  
  /**
   * The fourth argument goes to remark and the fifth to extra, the reverse of their order in the
   * stream.
   */
  public NameCardInfo(String paramString1, boolean paramBoolean1, boolean paramBoolean2, String paramString2, String paramString3)
  {
    this.displayName = paramString1;
    this.visible = paramBoolean1;
    this.shareable = paramBoolean2;
    this.extra = paramString3;
    this.remark = paramString2;
  }
  
  private void readFields(ObjectInputStream paramObjectInputStream)
    throws IOException
  {
    this.displayName = paramObjectInputStream.readUTF();
    this.visible = paramObjectInputStream.readBoolean();
    this.shareable = paramObjectInputStream.readBoolean();
    this.extra = paramObjectInputStream.readUTF();
    this.remark = paramObjectInputStream.readUTF();
  }
  
  private void writeFields(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    paramObjectOutputStream.writeUTF(this.displayName);
    paramObjectOutputStream.writeBoolean(this.visible);
    paramObjectOutputStream.writeBoolean(this.shareable);
    paramObjectOutputStream.writeUTF(this.extra);
    paramObjectOutputStream.writeUTF(this.remark);
  }
}
