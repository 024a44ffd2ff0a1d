/*
 * Opens a SmileyDialog for the activity when clicked, handing the dialog the activity's
 * wallEditInput.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyDialog;

class SmileyPickClickListener implements View.OnClickListener{

    

    final AudioRecordActivity activity;
    
    
    SmileyPickClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        
        new SmileyDialog(activity,activity.wallEditInput).show();
    }

}
