/*
 * Click handler that opens SnsSettingsActivity for one SNS type. It passes the self card's buddy
 * detail as "BED" and the type as "SNS_TYPE" extras, and the adapter's activity both builds and
 * starts the intent.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.sns.SnsSettingsActivity;

class SnsSettingsClickListener implements android.view.View.OnClickListener
{

    final SelfNameCardAdapter adapter;
    final String snsType;

    SnsSettingsClickListener(SelfNameCardAdapter cardAdapter, String type)
    {
        adapter = cardAdapter;
        snsType = type;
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
