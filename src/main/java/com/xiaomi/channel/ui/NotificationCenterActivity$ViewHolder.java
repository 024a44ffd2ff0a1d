package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Caches a notification row's child views (notification_center_list_item, and the batch handle
 * row that adds a check box) so a recycled row is rebound without looking them up again.
 */
public class NotificationCenterActivity$ViewHolder {

    public SmartImageView typeAvatar;
    public SmartImageView basicAvatar;
    public TextView time;
    public TextView text1;
    public TextView text2;
    public TextView agreeBtn;
    public TextView disagreeBtn;
    public View bottomArea;
    public View btnArea;
    public View handlingArea;
    public View handlingProgBar;
    public TextView showInfo;
    public CheckBox checkBox;
}
