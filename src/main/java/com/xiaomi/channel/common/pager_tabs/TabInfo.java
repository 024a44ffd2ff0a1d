package com.xiaomi.channel.common.pager_tabs;

import android.os.Bundle;

/**
 * Holds what is needed to build the fragment for one tab; the tag is stored but never read here.
 */
final class TabInfo {
    /**
     * The tag for the identify the tab items.
     */
    private final String tag;

    /**
     * The fragment class for the tab content.
     */
    final Class<?> clazz;
    
    /** The arguments for tab content to create the view. */
    final Bundle args;

    /**
     * Instantiates a new tab info.
     * 
     * @param tag the tag for identify tab item.
     * @param clazz the clazz to create the content view.
     * @param args the args for the creation.
     */
    TabInfo(String tag, Class<?> clazz, Bundle args) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
    }
}
