package com.xiaomi.channel.openApp;

/**
 * 文件下载状态
 */
public enum DownloadStatus {
    /**
     * 下载中
     */
    DOWNLOADING,
    
    /**
     * 下载成功
     */
    SUCCEED,
    
    /**
     * 下载失败
     */
    ERROR;
}
