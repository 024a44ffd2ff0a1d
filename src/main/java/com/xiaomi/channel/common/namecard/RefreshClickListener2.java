package com.xiaomi.channel.common.namecard;

import android.view.View;

class RefreshClickListener2 implements android.view.View.OnClickListener
{

    final NameCardAdapter3 adapter;

    RefreshClickListener2(NameCardAdapter3 namecardadapter3)
    {
        adapter = namecardadapter3;
    }

    @Override
    public void onClick(View view)
    {
        adapter.activity.showPhotoChoiceDialog();
    }
}
