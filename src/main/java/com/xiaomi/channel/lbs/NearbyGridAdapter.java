/*
 * Shows nearby users as a grid of three square cells per list row, built on NearbyBaseAdapter.
 * List row n covers users n*3 to n*3+2. bindRow hides all three cells, and bindItem reveals only
 * the cells that have data. Each shown cell gets a gender placeholder, the photo through the
 * shared image loader, a gender badge, age and distance labels, and a click listener that opens
 * the user's name card.
 */
package com.xiaomi.channel.lbs;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

class NearbyGridAdapter extends NearbyBaseAdapter {
    private final int columns = 3;
    private int spacing;
    private final int itemSize;
    private Drawable boyDrawable = null;
    private Drawable girlDrawable = null;

    public NearbyGridAdapter(MlFlingUtils flingUtils) {
        super(flingUtils);
        // The two gender placeholders are loaded once here and reused for every cell while its
        // photo loads.
        boyDrawable = AppGlobals.getApplication().getResources()
                .getDrawable(R.drawable.ic_contact_list_picture_boy_rect);
        girlDrawable = AppGlobals.getApplication().getResources()
                .getDrawable(R.drawable.ic_contact_list_picture_girl_rect);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        spacing = DisplayUtils.dip2px(this.context, 2.0F);
        // The cast applies to the width minus eight spacings, and integer division by three
        // follows; at 1080 px wide with 6 px spacing this gives (1080 - 48) / 3 = 344 px per cell
        // edge.
        itemSize = (int) (screenWidth - 2 * spacing * 4) / 3;
    }

    @Override
    public int getCount() {
        // CEIL(size/3) and min length is 3
        int rows = getSize() / 3;
        // For example, 7 users give 2 full rows plus one partial row, so 3; 10 users give 4; zero
        // users still return 3, so at least three rows of empty cells are laid out.
        if ((getSize() % 3) != 0) rows++;
        return rows >= 3 ? rows : 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.nearby_grid_item, null);
        bindRow(position, convertView);
        return convertView;
    }

    private void bindRow(int position, View row) {
        View itemView1 = row.findViewById(R.id.child1);
        // All three cells start invisible so a recycled row never shows a user from an earlier
        // position in a slot past the end of the data.
        itemView1.setVisibility(View.INVISIBLE);
        View itemView2 = row.findViewById(R.id.child2);
        itemView2.setVisibility(View.INVISIBLE);
        View itemView3 = row.findViewById(R.id.child3);
        itemView3.setVisibility(View.INVISIBLE);
        bindItem(position * columns + 0, itemView1);
        bindItem(position * columns + 1, itemView2);
        bindItem(position * columns + 2, itemView3);
    }

    private void bindItem(int position, View itemView) {
        // Size is applied even to empty cells, so invisible slots still take space and a partial
        // last row stays aligned.
        ViewGroup.LayoutParams param = itemView.getLayoutParams();
        param.height = itemSize;
        param.width = itemSize;
        itemView.setLayoutParams(param);
        if (position < getSize()) {
            ImageView imageIcon = (ImageView) itemView.findViewById(R.id.image_usericon);
            NearbyUserInfo userInfo = data.getUser(position);
            // The raw gender is checked in any case: only F gets the girl art, and anything else,
            // including an empty string, gets the boy art.
            if (userInfo.gender.equalsIgnoreCase("F")) {
                imageIcon.setImageDrawable(girlDrawable);
            } else {
                imageIcon.setImageDrawable(boyDrawable);
            }
            itemView.setVisibility(View.VISIBLE);

            // This cast requires the cell's parent to be a LinearLayout; the left and right
            // margins create the gap between cells.
            LinearLayout.LayoutParams lParams =
                    (LinearLayout.LayoutParams) itemView.getLayoutParams();
            lParams.height = itemSize;
            lParams.width = itemSize;
            lParams.leftMargin = spacing;
            lParams.rightMargin = spacing;
            itemView.setLayoutParams(lParams);

            String thumbnailKey = PhotoNameUtil.getThumbnailName(userInfo.photoKey);
            ImageLoadRequest req = new ImageLoadRequest();
            req.width = itemSize;
            req.height = itemSize;
            req.url = thumbnailKey;
            // The view is tracked on every bind; the fling state is handed to the loader only
            // while flinging, otherwise null is passed.
            flingUtils.flingState.track(imageIcon);
            imageLoader.loadImage(req, imageIcon, flingUtils.flinging ? flingUtils.flingState : null);
            ImageView gender = (ImageView) itemView.findViewById(R.id.image_sex);
            // The badge uses the normalized gender rather than the raw value, and any result other
            // than M or F removes the badge entirely.
            String bordGender = BuddyEntry.normalizeGender(userInfo.gender);
            if ("M".equalsIgnoreCase(bordGender)) {
                gender.setVisibility(View.VISIBLE);
                gender.setImageDrawable(context.getResources().getDrawable(R.drawable.all_icon_boy));
            } else if ("F".equalsIgnoreCase(bordGender)) {
                gender.setVisibility(View.VISIBLE);
                gender.setImageDrawable(context.getResources().getDrawable(R.drawable.all_icon_girl));
            } else {
                gender.setVisibility(View.GONE);
            }

            TextView age = (TextView) itemView.findViewById(R.id.text_age);
            // age defaults to -1, so an unknown age hides the label but keeps its space.
            if (userInfo.age >= 0) {
                age.setVisibility(View.VISIBLE);
                age.setText(String.valueOf(userInfo.age));
            } else {
                age.setVisibility(View.INVISIBLE);
            }

            TextView textDist = (TextView) itemView.findViewById(R.id.text_dist);
            if (flingEnabled) {
                textDist.setVisibility(View.VISIBLE);
                // The distance is divided by ten as a float, so 125 becomes 12.5 before
                // distanceFormat is applied; the label appears only when flingEnabled is set.
                float dist = Float.valueOf(userInfo.distance) / 10;
                textDist.setText(String.format(distanceFormat, dist));
            } else {
                textDist.setVisibility(View.INVISIBLE);
            }
            // A new listener on each bind keeps a recycled cell pointing at the user it now shows.
            itemView.setOnClickListener(new NearbyGridItemClickListener(this, userInfo));
        }
    }
}
