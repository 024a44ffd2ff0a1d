/*
 * Parses a display string in the chat extension XML format into four attributes: pull type, mime
 * type, text and payload id. parse returns null for a null or empty string. It also returns null
 * after logging when the XML or its reading fails, so callers must check for null.
 */
package com.xiaomi.channel.openApp;

import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.push.service.ChatExtensionProvider;

import java.io.IOException;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.xmlpull.v1.XmlPullParserException;

public class OpenAppDisplay {
    public int pullType;
    public String txt;
    public String mimeType;
    public String payloadId;

    /**
     * Private so instances come only from parse.
     */
    private OpenAppDisplay() {

    }

    public static OpenAppDisplay parse(String display) {
        OpenAppDisplay result = null;
        if (!TextUtils.isEmpty(display)) {
            try {
                CommonPacketExtension extension = ChatExtensionProvider.parseFromString(display);
                result = new OpenAppDisplay();
                // A missing or empty pull_type gives 0, and "2" gives 2. A non-numeric value
                // throws NumberFormatException, which neither catch block handles.
                result.pullType = TextUtils.isEmpty(extension.getAttributeValue("pull_type")) ? 0
                        : Integer.valueOf(extension.getAttributeValue("pull_type"));
                result.mimeType = extension.getAttributeValue("mime_type");
                result.txt = extension.getAttributeValue("txt");
                result.payloadId = extension.getAttributeValue("payload_id");
            } catch (XmlPullParserException e) {
                MyLog.error("解析 display失败， display = " + display, e);
            } catch (IOException e) {
                MyLog.error("解析 display失败， display = " + display, e);
            }
        }
        return result;
    }
}
