/*
 * Holds the four award fields read from a JSON object; missing keys become 0 for the numbers and
 * an empty string for the texts.
 */
package com.xiaomi.channel.mili;

import org.json.JSONObject;

public class AwardInfo {

  public AwardInfo(final JSONObject jsonObj) {
    this.type = jsonObj.optInt("type");
    this.subtype = jsonObj.optInt("subtype");
    this.title = jsonObj.optString("title");
    this.pic = jsonObj.optString("pic");
  }

  public int type;
  public int subtype;
  public String title;
  public String pic;
}
