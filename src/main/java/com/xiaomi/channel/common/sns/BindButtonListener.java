/*
 * Handles a click on one SNS row of the bind settings screen. When binding is available, a type
 * already bound in the activity's entry detail opens its settings screen, and an unbound type
 * starts binding through the application's SNS manager. Otherwise the click only shows a short
 * toast saying binding is unavailable.
 */
package com.xiaomi.channel.common.sns;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;

class BindButtonListener implements View.OnClickListener {


    final SnsBindSettingsActivity activity;
    /**
     * When false, every click only shows the unavailable toast, whatever the entry detail says.
     */
    final boolean bound;
    final String snsType;

    BindButtonListener(final SnsBindSettingsActivity activity, final boolean bound, final String snsType) {
        super();
        this.activity = activity;
        this.bound = bound;
        this.snsType = snsType;
    }

    @Override
    public void onClick(View view){

        if (bound) {

            if (SnsUtils.isSnsBound(activity.entryDetail, snsType)) {

                Context c = activity;

                Intent intent = new Intent(c, SnsSettingsActivity.class);
                // The same entry detail that the bound check used is handed on together with the
                // type.
                intent.putExtra("BED", activity.entryDetail);
                intent.putExtra("SNS_TYPE", snsType);
                c.startActivity(intent);

            } else {
                AppGlobals.getApplication().getSnsManager().bindSns(activity, snsType);
            }

        } else {
            Context c = activity;
            Toast.makeText(c, c.getString(ResourceIds.snsBindUnavailable), Toast.LENGTH_SHORT).show();
        }

    }
}
