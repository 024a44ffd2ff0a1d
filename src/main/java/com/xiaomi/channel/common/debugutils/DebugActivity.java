/*
 * Displays a text passed by the caller: onCreate inflates the debug layout, reads the string extra
 * keyed by EXTRA_DEBUG_TEXT from the launching intent and sets it on a single TextView.
 */
package com.xiaomi.channel.common.debugutils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

public class DebugActivity extends Activity {
    public static final String EXTRA_DEBUG_TEXT = "debug_text";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.debug_activity);
        String text = getIntent().getStringExtra(EXTRA_DEBUG_TEXT);
        TextView debugTextView = (TextView) findViewById(IdRes.debug_text);
        debugTextView.setText(text);
    }
}
