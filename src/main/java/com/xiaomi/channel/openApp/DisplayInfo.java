/*
 * Parses a display descriptor string, via ChatExtensionProvider, into a DisplayInfo whose public
 * fields hold its type, size, click action, object, background colour and transparency attributes.
 * Callers get null when the string is empty or the XML parser throws.
 */
package com.xiaomi.channel.openApp;

import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.push.service.ChatExtensionProvider;

import java.io.IOException;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.xmlpull.v1.XmlPullParserException;

public class DisplayInfo {
    public int type;

    public int width;
    public int height;
    public String onClick;
    public String object;
    public String bkColor;
    public String transparent;

    /**
     * Private, so instances come only from parseDisplay.
     */
    private DisplayInfo() {
    }

    public static DisplayInfo parseDisplay(String dispalyString) {
        DisplayInfo inf = null;
        if (!TextUtils.isEmpty(dispalyString)) {
            try {
                CommonPacketExtension displayData = ChatExtensionProvider.parseFromString(dispalyString);
                inf = new DisplayInfo();
                inf.type = Integer.valueOf(displayData.getAttributeValue("type"));
                // Missing or empty width and height default to 0; type has no such default and
                // must parse as an integer.
                inf.width = TextUtils.isEmpty(displayData.getAttributeValue("width"))? 0 : Integer.valueOf(displayData.getAttributeValue("width"));
                inf.height = TextUtils.isEmpty(displayData.getAttributeValue("height"))? 0 : Integer.valueOf(displayData.getAttributeValue("height"));
                // The remaining attributes are copied as raw strings without checks.
                inf.onClick = displayData.getAttributeValue("onclick");
                inf.object = displayData.getAttributeValue("object");
                inf.bkColor = displayData.getAttributeValue("bkcolor");
                inf.transparent = displayData.getAttributeValue("transparent");
            } catch (XmlPullParserException e) {
                MyLog.error("解析 display失败， display = " + dispalyString, e);
            } catch (IOException e) {
                MyLog.error("解析 display失败， display = " + dispalyString, e);
            }
        }
        return inf;
    }
}
