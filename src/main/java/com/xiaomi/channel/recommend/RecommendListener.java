/*
 * Callback run after the recommended list may have changed, including after failed loads.
 */
package com.xiaomi.channel.recommend;

public interface RecommendListener {
    void onRecommendChanged();
}
