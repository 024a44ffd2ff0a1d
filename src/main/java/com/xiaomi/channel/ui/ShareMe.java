/*
 * Maps a share-button constant to the click listener for that share target.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import org.apache.commons.lang.NotImplementedException;

public class ShareMe {
    public static final int SHARE_WEIBO = 1;
    public static final int SHARE_RENREN = 2;
    public static final int SHARE_KAIXIN = 3;
    public static final int SHARE_GENERIC = 4;
    public static final int SHARE_MORE = 5;
    
    /**
     * Values 1 to 3 build listeners from an app package name, while 4 and 5 give the generic and
     * system receivers. Any other value throws NotImplementedException, with the value in the
     * message.
     */
    public static View.OnClickListener getShareListener(int shareBtn) {
        switch(shareBtn) {
        case SHARE_WEIBO:
            return new SinaShare("com." + "sina" + "." + "weibo");
        case SHARE_RENREN:
            return new RenrenShare("com.renren.mobile.android");
        case SHARE_KAIXIN:
            return new KaixinShare("com.kaixin001.activity");
        case SHARE_GENERIC:
            return new OtherShareReceiver();
        case SHARE_MORE:
            return new SystemShareReceiver();
        default:
            throw new NotImplementedException("The share receiver type is not implemented: " + shareBtn);
        
        }
    }
}
