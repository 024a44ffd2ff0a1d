/*
 * Describes one open application as a public-field record. Each constructor derives typeInfo from
 * appType and appConfig from appUrl, so those two parsed fields reflect the values passed in and
 * do not follow later direct changes to appType or appUrl.
 */
package com.xiaomi.channel.data;

import com.xiaomi.channel.openApp.DisplayInfo;
import com.xiaomi.channel.openApp.OpenAppDisplay;

public class OpenApplication {
    public String appId;
    public String iconUrl;
    public String appUrl;
    public String appName;
    public String appType;
    public String packageName;
    public String extra1;
    public String extra2;
    public String extra3;
    public DisplayInfo typeInfo; 
    public OpenAppDisplay appConfig;
    /**
     * The text that a received application message shows.
     */
    public String displayText;

    public OpenApplication(String appId, String appName, String iconUrl, String appType, String appUrl, String packageName){
        this.appId = appId;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.appType = appType;
        this.appUrl = appUrl;
        this.packageName = packageName;
        this.typeInfo = DisplayInfo.parseDisplay(appType);
        this.appConfig = OpenAppDisplay.parse(appUrl);
    }

    /**
     * Delegates to the six-argument constructor, so the parsing runs once, and then adds the
     * extras. The shorter constructor leaves them null, and displayText stays null in both until
     * it is assigned.
     */
    public OpenApplication(String appId, String appName, String iconUrl, String appType, String appUrl, String packageName, String extra1, String extra2, String extra3) {
        this(appId, appName, iconUrl, appType, appUrl, packageName);
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

}
