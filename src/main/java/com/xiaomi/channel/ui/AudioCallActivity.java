package com.xiaomi.channel.ui;

import android.app.Activity;

public class AudioCallActivity extends Activity {
}
