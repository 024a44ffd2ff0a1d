/*
 * SAX handler that reads the attributes of the version element: appVer, plus the optional
 * mustUpgradeVer, mustUpgradeDeadline (parsed with TimeUtils.parseDate) and apk_path. parseXml
 * runs XmlParser over the string with this handler, and the getters then return what was captured.
 * Values that never appear stay 0 or null.
 */
package com.xiaomi.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class VersionXmlHandler extends DefaultHandler {
    private static final String TAG_APP_VERSION = "appVer";
    private static final String TAG_MUST_UPGRADE_VERSION = "mustUpgradeVer";
    private static final String TAG_MUST_UPGRADE_DEADLINE = "mustUpgradeDeadline";
    private static final String TAG_APK_PATH = "apk_path";
    private int appVersion;
    private int mustUpgradeVersion;
    private long mustUpgradeDeadline;
    private String apkPath;

    public VersionXmlHandler() {
        
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void parseXml(String xml) {
        try {
            // String.getBytes uses the platform default charset.
            XmlParser.parse(new ByteArrayInputStream(xml.getBytes()), this);
        } catch (XmlParseException e) {
            // A parse failure is only logged, so callers see the 0 and null defaults.
            Log.e("common/BasicVersionChecker", "Failed to parse XML " + xml);
        }
    }

    public int getMustUpgradeVersion() {
        return mustUpgradeVersion;
    }

    public long getMustUpgradeDeadline() {
        return mustUpgradeDeadline;
    }

    public String getApkPath() {
        return apkPath;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        // The element name is matched ignoring case. Other elements are ignored, and a second
        // version element replaces the values of the first.
        if (localName.equalsIgnoreCase("version")) {
            // appVer is required: a missing or non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            appVersion = Integer.valueOf(attrs.getValue(TAG_APP_VERSION));
            String mustUpgradeVer = attrs.getValue(TAG_MUST_UPGRADE_VERSION);
            // Empty optional attributes are skipped, so they keep the previous value.
            if (!StringUtils2.isEmpty(mustUpgradeVer)) {
                mustUpgradeVersion = Integer.valueOf(mustUpgradeVer);
            }
            String deadline = attrs.getValue(TAG_MUST_UPGRADE_DEADLINE);
            if (!StringUtils2.isEmpty(deadline)) {
                mustUpgradeDeadline = TimeUtils.parseDate(deadline);
            }

            String tmpApkPath = attrs.getValue(TAG_APK_PATH);
            if (!TextUtils.isEmpty(tmpApkPath)) {
                apkPath = tmpApkPath;
            }
        }
    }
}
