/*
 * Mutable record of one grid entry's text, package and click handler, with no behaviour.
 */
package com.xiaomi.channel.openApp;

import android.view.View;

/**
 * Plain holder for one grid entry; type stays -1 until set.
 */
public class OpenAppMenuItem {
    public int type = -1;
    public String title;
    public String subtitle;
    public String packageName;
    public View.OnClickListener clickListener;
}
