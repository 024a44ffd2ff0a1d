/*
 * Raises the web view's app cache quota each time it is reached, to twice the required size; for
 * example, a 3 MB need gives a 6 MB quota.
 */
package com.xiaomi.channel.openApp;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class OpenAppWebChromeClient extends WebChromeClient {
    final OpenAppItemWebViewLayout layout;

    OpenAppWebChromeClient(OpenAppItemWebViewLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(requiredStorage * 2);
    }
}
