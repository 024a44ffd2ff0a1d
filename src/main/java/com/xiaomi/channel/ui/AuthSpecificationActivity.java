/*
 * Shows the vauthentication layout as a static screen, with no state or input handling of its own.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.channel_mface.R;

public class AuthSpecificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vauthentication);
    }
}
