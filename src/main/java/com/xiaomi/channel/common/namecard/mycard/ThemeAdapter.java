/*
 * Supplies the theme chooser's Gallery with one image cell per entry in the activity's themes
 * array; items carry no data or ids, so selection is tracked by position alone.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class ThemeAdapter extends BaseAdapter {
    final MyCardChooseThemeActivity activity;
    private Activity context;

    public ThemeAdapter(MyCardChooseThemeActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    public int getCount() {
        return this.activity.themes.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A recycled cell keeps its inflated layout, and only its image is rendered again.
            view = LayoutInflater.from(this.context).inflate(LayoutIds.mycard_theme_item, null);
        }
        else {
            view = convertView;
        }
        ImageView imageView = (ImageView)view.findViewById(IdRes.theme_image);
        // Each call starts a new ThemeBitmapTask that renders the theme at this position off the
        // UI thread and sets it on this cell's image view.
        AsyncTaskUtils.executeTask(new ThemeBitmapTask(this.activity, imageView),
                new Integer[]{position});

        view.setLayoutParams(new  Gallery.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Image width is 87% of the screen width, truncated: 1080 px gives 939 px; the height
        // comes from the activity's aimHeight.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(this.activity.displayMetrics.widthPixels * 0.87f),
                this.activity.aimHeight));
        return view;
    }
}
