package com.xiaomi.channel.openApp;

/**
 * 下载方式
 */
public enum DownloadMode {
    /**
     * 加入下载队列
     */
    ADD_TO_DOWN, 
    
    /**
     * 直接下载，不用加入下载队列
     */
    NOT_ADD_TODOWNLOAD;
}
