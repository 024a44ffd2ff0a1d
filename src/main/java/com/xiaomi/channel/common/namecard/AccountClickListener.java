package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;

class AccountClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;
    final String snsType;

    AccountClickListener(SelfNameCardAdapter namecardadapter3, String s)
    {
        adapter = namecardadapter3;
        snsType = s;
    }

    @Override
    public void onClick(View view)
    {
        AppGlobals.getApplication().getSnsManager().bindAccount(adapter.activity, snsType);
    }
}
