package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.sns.SnsSettingsActivity;

class SnsSettingsClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;
    final String snsType;

    SnsSettingsClickListener(SelfNameCardAdapter namecardadapter3, String s)
    {
        adapter = namecardadapter3;
        snsType = s;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(adapter.activity, SnsSettingsActivity.class);
        intent.putExtra("BED", adapter.activity.buddyDetail);
        intent.putExtra("SNS_TYPE", snsType);
        adapter.activity.startActivity(intent);
    }
}
