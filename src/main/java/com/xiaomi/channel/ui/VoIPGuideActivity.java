package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.xiaomi.channel_mface.R;

public class VoIPGuideActivity extends Activity {
    
    String buddyAccount;
    String remotePublicIp;
    String remoteCodec;
    boolean remoteSplitVoice = false;

    public VoIPGuideActivity() {
        super();
    }

    /**
     * Runs in onCreate before the click listener is installed, so the fields are filled before any
     * tap. A missing split-voice extra gives false, and missing string extras give null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        buddyAccount = intent.getStringExtra("buddy_account");

        remotePublicIp = intent.getStringExtra("remote_public_ip");
        remoteCodec = intent.getStringExtra("remote_codec");
        remoteSplitVoice = intent.getBooleanExtra("extra_remote_is_split_voice", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_guide_activity);
        readIntentExtras();
        ((Button)this.findViewById(R.id.i_know_btn)).setOnClickListener(new VoipGuideStartClickListener(this));
    }

}
