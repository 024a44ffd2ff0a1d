/*
 * Opens the barcode scanning screen, CaptureActivity, with no extras; it is started without asking
 * for a result, so nothing comes back to MyCardActivity through onActivityResult.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.mycard.barcodescanner.CaptureActivity;

class ScanClickListener implements View.OnClickListener {
    final MyCardActivity activity;
    
    ScanClickListener(MyCardActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CaptureActivity.class);
        this.activity.startActivity(intent);
    }
}
