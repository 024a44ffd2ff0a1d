package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.ImageView;

/**
 * One choice on a handwriting panel (a colour, a background, a stamp): its resource, its place
 * in the list, the view that shows its selection and what a click on it does.
 */
public class AbstractHandWriteActivity$HandWriteEntranceItem {
    public int resId;
    public int index;
    public boolean selected;
    /** The view whose background shows whether the item is selected */
    public View view;
    public ImageView iconView;
    public View.OnClickListener listener;
}
