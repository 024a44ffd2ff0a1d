/*
 * Handles taps on the grid's add cell. Without a usable SD card it shows a short toast. Otherwise
 * it opens OpenAppListInfoActivity from the owning dialog's context and passes the dialog's
 * centerType as the center_type extra.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.OpenAppListInfoActivity;
import com.xiaomi.channel_mface.R;

class AddAppClickListener implements View.OnClickListener {
    final OpenAppAdapter adapter;

    AddAppClickListener(OpenAppAdapter adp) {
        adapter = adp;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(
                    adapter.owner.context,
                    adapter.owner.context
                            .getString(R.string.app_need_sdcard_to_add),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent newIntent = new Intent(
                    adapter.owner.context,
                    OpenAppListInfoActivity.class);
            // centerType stays -1 unless the dialog was built with type t (100) or g (101).
            newIntent.putExtra("center_type", adapter.owner.centerType);
            adapter.owner.context.startActivity(newIntent);
        }
    }
}
