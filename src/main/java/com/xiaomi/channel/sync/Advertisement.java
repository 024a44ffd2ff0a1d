/*
 * Holds one advertisement's content, link and icon strings, plus the manager that created it, in
 * public mutable fields.
 */
package com.xiaomi.channel.sync;

public class Advertisement {
    final AdvertisementManager manager;

    public String title;
    public String content;
    public String url;
    public String icon;

    public Advertisement(AdvertisementManager manager, String content, String url, String icon) {
        this.manager = manager;
        this.content = content;
        this.url = url;
        this.icon = icon;
    }
}
