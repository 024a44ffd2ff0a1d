/*
 * Shows text from a message's "showText" extra on the web view, choosing the field by the
 * message's what code.
 */
package com.xiaomi.channel.openApp;

import android.os.Handler;
import android.os.Message;

class WebViewMessageHandler extends Handler {
    final OpenAppWebView webView;
    
    WebViewMessageHandler(OpenAppWebView webView) {
        this.webView = webView;
    }
    
    /**
     * MSG_TITLE sets loadingTitle and MSG_SUBTITLE sets tipsView; other codes do nothing.
     */
    public void handleMessage(Message msg) {
    	String streamId = msg.getData().getString("showText");
    	switch (msg.what) {
    	case LoadingDotsThread.MSG_TITLE:
    		webView.loadingTitle.setText(streamId);
    		break;
    	case LoadingDotsThread.MSG_SUBTITLE:
    		webView.tipsView.setText(streamId);
    		break;
        }

    }
}
