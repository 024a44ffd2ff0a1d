/*
 * Feeds the preview gallery strip with a 60 dp square thumbnail for each frame in bitmapItems.
 * Each thumbnail is stretched to fit its cell.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

class GIFPreviewGalleryAdapter extends BaseAdapter
{
    final GIFPreviewActivity activity;

    public GIFPreviewGalleryAdapter(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return GIFDataModel.getInstance().bitmapItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position itself serves as both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Returns an empty cell while the activity is finishing.
        if(activity.isFinishing()) {
            return new ImageView(activity.context);
        }

        ImageView imageView;

        if (convertView == null)
        {
            imageView = new ImageView(activity.context);
        }
        else
        {
            imageView = (ImageView)convertView;
        }

        imageView.setImageBitmap(activity.dataModel.bitmapItems.get(position).bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(activity.dpToPx(60), activity.dpToPx(60)));

        // Selected frames get 2 pixels of padding over a green background, which shows up as a
        // green border around the image.
        if(activity.dataModel.bitmapItems.get(position).selected) {
            imageView.setPadding(2, 2, 2, 2);
            imageView.setBackgroundColor(Color.GREEN);
        } else {
            imageView.setPadding(0, 0, 0, 0);
        }

        return imageView;
    }
}
