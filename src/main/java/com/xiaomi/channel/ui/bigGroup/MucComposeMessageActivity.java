package com.xiaomi.channel.ui.bigGroup;

import android.app.Activity;

public class MucComposeMessageActivity extends Activity {
}
