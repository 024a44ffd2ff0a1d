package com.xiaomi.channel.openApp;

/**
 * Holds timing and validity data for an app, stored in the state maps of OpenAppManager.
 */
public class OpenAppState {
    String key;
    long expireTime;
    long lastModified;
    boolean valid;
    String url;
    boolean needSign;
    /** Seconds the authorization stays valid after fetchTime. */
    long duration;
    long fetchTime;
}
