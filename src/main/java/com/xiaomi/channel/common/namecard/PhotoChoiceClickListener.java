package com.xiaomi.channel.common.namecard;

import android.view.View;

/**
 * A click listener made by the adapter that, on any click, reaches through the adapter to its
 * activity and opens the photo choice dialog.
 */
class PhotoChoiceClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;

    PhotoChoiceClickListener(SelfNameCardAdapter cardAdapter)
    {
        adapter = cardAdapter;
    }

    @Override
    public void onClick(View view)
    {
        adapter.activity.showPhotoChoiceDialog();
    }
}
