/*
 * Returns the tapped signature to the caller: the text at the clicked position in signatures is
 * placed in the result extra with RESULT_OK, then the chooser finishes. The position must index
 * into signatures.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SignatureItemClickListener implements AdapterView.OnItemClickListener {
    final NearbyChooseSignatureActivity activity;
    SignatureItemClickListener(NearbyChooseSignatureActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedText = activity.signatures[position];
        Intent intent = new Intent();
        intent.putExtra("result", selectedText);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
