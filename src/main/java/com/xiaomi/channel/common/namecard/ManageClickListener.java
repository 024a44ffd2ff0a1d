/*
 * Click handler that makes the self name card's activity show its profile choice dialog when
 * tapped.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

class ManageClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;

    ManageClickListener(SelfNameCardAdapter cardAdapter)
    {
        adapter = cardAdapter;
    }

    @Override
    public void onClick(View view)
    {
        adapter.activity.showProfileChoiceDialog();
    }
}
