/*
 * On each run, shows a random entry of the web view's tips array as loading text, passing 2 as the
 * first argument. The index stays within 0 to tips.length - 1.
 */
package com.xiaomi.channel.openApp;

import java.util.TimerTask;

class RandomJsTask extends TimerTask {
    public static final int DELAY_SECONDS = 5;

    final OpenAppWebView webView;

    RandomJsTask(OpenAppWebView webview) {
        this.webView = webview;
    }

    public void run() {
        int index = (int)(Math.random()*webView.tips.length);
        String tip = webView.tips[index];
        webView.showLoadingText(2, tip);
    }
}
