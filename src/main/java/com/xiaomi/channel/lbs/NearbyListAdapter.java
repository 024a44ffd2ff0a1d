/*
 * Adapter for the nearby-people list that always reports at least three rows: rows inside data are
 * bound to users, and rows past it become blank placeholders. Because getView reuses recycled
 * rows, bindView resets every property that either branch changes. A user row gets a gender
 * default avatar that an asynchronously loaded rounded thumbnail replaces, a gender icon, age and
 * distance, a signature, and a click listener that opens the name card.
 */
package com.xiaomi.channel.lbs;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

class NearbyListAdapter extends NearbyBaseAdapter {

    private Drawable defaultBoyAvatar = null;
    private Drawable defaultGirlAvatar = null;

    public NearbyListAdapter(MlFlingUtils flingUtils) {
        super(flingUtils);

        defaultBoyAvatar = AppGlobals.getApplication().getResources().getDrawable(R.drawable.ic_contact_list_picture_boy);
        defaultGirlAvatar = AppGlobals.getApplication().getResources().getDrawable(R.drawable.ic_contact_list_picture_girl);
    }

    @Override
    public int getCount() {
        // Pads short lists: with one user, getSize() is 1, so 3 is returned and positions 1 and 2
        // become placeholder rows.
        int count = getSize();
        return count < 3 ? 3 : count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound straight from data by position, so no item object or stable id is
        // provided.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = null;
        if (convertView == null) {
            retval = inflater.inflate(R.layout.nearby_list_item, null);
        } else {
            retval = convertView;
        }
        bindView(position, retval);
        return retval;
    }

    private void bindView(int position, View view) {
        if (position >= getSize()) {
            view.setBackgroundResource(R.drawable.nearby_list_bg);
            view.findViewById(R.id.avatar).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.container).setVisibility(View.INVISIBLE);
        } else {
            int padding = DisplayUtils.dpToPx(10);
            view.setBackgroundResource(R.drawable.namecard_item_bkg_middle);
            // Padding is set after the background because setting a background resource can
            // replace the view's padding with the drawable's. Visibility is restored because a
            // recycled view may have been a placeholder.
            view.setPadding(padding, padding, padding, padding);
            view.findViewById(R.id.avatar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container).setVisibility(View.VISIBLE);

            NearbyUserInfo user = data.getUser(position);

            // name
            SmileyParser.setSmileyText(((TextView)view.findViewById(R.id.name)),
                    user.nickname);

            // avatar
            ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
            // The gender default is set first, so a recycled row does not keep the previous user's
            // picture while the thumbnail loads.
            avatar.setImageDrawable((user.gender.equalsIgnoreCase("F")) ?
                    defaultGirlAvatar : defaultBoyAvatar);
            String url = PhotoNameUtil.getThumbnailName(user.photoKey);
            ImageLoadRequest request = new ImageLoadRequest();
            request.options = new com.loopj.android.image.RoundedCornerProcessor();
            request.url = url;
            // Any load still pending on this recycled ImageView is cancelled before the new
            // request; the fling state is passed only while the list is flinging.
            flingUtils.flingState.cancel(avatar);
            imageLoader.loadImage(request, avatar, flingUtils.flinging ? flingUtils.flingState
                    : null);

            // sex
            ImageView sex = (ImageView)view.findViewById(R.id.sex);
            if ("M".equalsIgnoreCase(user.gender)) {
                sex.setVisibility(View.VISIBLE);
                sex.setImageResource(R.drawable.all_icon_boy);
            } else if ("F".equalsIgnoreCase(user.gender)) {
                sex.setVisibility(View.VISIBLE);
                sex.setImageResource(R.drawable.all_icon_girl);
            } else {
                sex.setVisibility(View.GONE);
            }

            // age and distance
            TextView ageAndDistance = (TextView)view.findViewById(R.id.subtitle_1);
            String age = context.getString(R.string.namecard_age, user.age);
            // The distance is divided by 10 as a float, so 25 becomes 2.5 before distanceFormat is
            // applied.
            String distance = String.format(distanceFormat, (float)user.distance / 10);
            // A negative age leaves out the age part; the distance part appears only when
            // flingEnabled is true.
            ageAndDistance.setText((user.age >= 0 ? age + " " : "") +
                    (flingEnabled ? distance : ""));

            // signature
            TextView signature = (TextView)view.findViewById(R.id.subtitle_2);
            if (!TextUtils.isEmpty(user.signature)) {
                signature.setVisibility(View.VISIBLE);
                SmileyParser.setSmileyText(signature, user.signature);
            } else {
                signature.setVisibility(View.GONE);
            }
            // A fresh listener on each bind ties the click to the user now shown, not to whoever
            // used this recycled view before.
            view.setOnClickListener(new NearbyItemClickListener(this, user));
        }
    }
}
