/*
 * Holds one suggested user as public fields, plus extraInfo behind a getter and setter. selected
 * starts false and is left for the caller to flip. toString omits both extraInfo and selected.
 */
package com.xiaomi.channel.data;

public class RecommendedMayKnowUserEntry {
    public String uuid;
    public String nickName;
    public String sex;
    public String iconUrl;
    public int verifiedType;
    public String org;
    public String msg;
    public String ref;
    public int vip;
    private String extraInfo;
    public boolean selected = false;
    
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    @Override
    public String toString() {
        return "RecommendedMayKnowUserEntry { uuid=" + uuid
                + " nickName=" + nickName
                + " sex=" + sex
                + " iconUrl=" + iconUrl
                + " verifiedType=" + verifiedType
                + " org=" + org
                + " msg=" + msg
                + " ref=" + ref
                + " vip=" + vip
                + " }";
    }
    
}
