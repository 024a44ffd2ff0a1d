/*
 * Click handler that asks the application's SNS manager to bind an account of the stored SNS type,
 * with the adapter's activity as host.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;

class AccountClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;
    final String snsType;

    AccountClickListener(SelfNameCardAdapter cardAdapter, String type)
    {
        adapter = cardAdapter;
        snsType = type;
    }

    @Override
    public void onClick(View view)
    {
        AppGlobals.getApplication().getSnsManager().bindAccount(adapter.activity, snsType);
    }
}
