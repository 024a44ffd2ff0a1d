/*
 * Keeps a TextView showing the value of one default-preference key. start() fills the view once
 * and then registers changeListener on the default SharedPreferences, and stop() unregisters it.
 * updateText reads the value and passes it through the optional TextProvider. It posts a
 * TextSetter to the activity's UI thread only when the result differs from the current text,
 * ignoring case.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.MyLog;

public class PreferenceTextViewBinder {
    String prefKey = null;
    TextView textView = null;
    private Activity activity = null;
    private TextProvider textProvider = null;
    /**
     * Held in a field so that start() registers and stop() unregisters the same listener instance.
     */
    SharedPreferences.OnSharedPreferenceChangeListener changeListener = new PreferenceChangeListener(this);

    public PreferenceTextViewBinder(String prefKey, TextView textView, Activity activity) {
        this.prefKey = prefKey;
        this.textView = textView;
        this.activity = activity;
    }

    final void updateText() {
        String oldText = (String) textView.getText();
        String newText = getPrefs().getString(this.prefKey, "");

        if (this.textProvider != null) {
            newText = this.textProvider.provideText(newText);
        }

        // Changes in case alone are ignored: a current "On" and a new "on" post nothing.
        if (!oldText.equalsIgnoreCase(newText)) {
            MyLog.logMessage(String.format("Update text view %s from %s to %s",textView.getId(), oldText, newText));
            activity.runOnUiThread(new TextSetter(this, newText));
        }
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public void start() {
        updateText();
        getPrefs().registerOnSharedPreferenceChangeListener(this.changeListener);
    }

    public void setTextProvider(TextProvider textProvider) {
        this.textProvider = textProvider;
    }

    public void stop() {
        getPrefs().unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    public interface TextProvider
    {
        public abstract String provideText(String s);
    }
}
