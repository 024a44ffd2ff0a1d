/*
 * Plain holder for one grid cell's data. OpenAppAdapter reads its icon, title, appInfo and
 * listeners, and a non-null clickListener replaces the default tap handling.
 */
package com.xiaomi.channel.openApp;

import android.graphics.drawable.Drawable;
import android.view.View;

public class OpenAppItem {
    public Drawable icon;
    public String title;
    public String subtitle;
    public String packageName;
    public String label;
    public String tag;
    public boolean installed;
    public OpenAppInfo appInfo;
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
}
