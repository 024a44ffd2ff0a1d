/*
 * Shows an incoming group voice call invitation over the lock screen, ringing or vibrating,
 * holding Wi-Fi and wake locks and posting a status bar notification while it waits on the accept
 * and reject buttons and a one-minute timer. onCreate reads the callee and group accounts from the
 * intent and requires a session in the shared VoipDataModel. Only then does it set up the views,
 * locks, timer, ringtone and button listeners. The listener classes, the timer task and the
 * broadcast receiver are each given this activity. releaseCallResources undoes that setup;
 * openTabAndFinish and rejectCall call it, onDestroy calls it conditionally, and the hungUp flag
 * keeps it from running twice through onDestroy.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GVoIPRemindActivity extends Activity {
    
    /**
     * Created in onCreate, then stopped, released and set to null by stopRingtone, so a null here
     * means ringing is over and later stops do nothing.
     */
    MediaPlayer mediaPlayer;

    private WifiManager.WifiLock wifiLock;
    private AudioManager audioManager;
	
	private final boolean isDisconnected = false;
	private Context context;
	// UI
	ImageView transImage;
	ImageView transImage2;
	ImageView miImage;
	
	/**
	 * 1 × 60 × 1000 = 60000 ms, so the timeout task runs one minute after onCreate schedules it
	 * unless ringTimer is cancelled first.
	 */
	private static final int RING_TIMEOUT_MS = 1*60*1000;
	
	private BuddyNameView calleeNameView;
	private SmartImageView avatarView;
	private View callLayout;
	private TextView groupInfoView;
	private BuddyEntry calleeEntry;
	private String buddyAccount;
	private String groupAccount;
	private BuddyEntry groupEntry;
	
	private final VoipDataModel voipDataModel = VoipDataModel.getInstance();
    private PowerManager.WakeLock wakeLock;
	
    private ImageView calleeImage;
	
	public static final String EXTRA_BUDDY_ACCOUNT = "buddy_account";
	public static final String EXTRA_GROUP_ACCOUNT = "group_account";
	/**
	 * Set by releaseCallResources; onDestroy reads it so the resources are not released again
	 * after another path already did so.
	 */
	boolean hungUp = false;
	
	private Timer ringTimer;
	
	/**
	 * The timer task and receiver are built here because their fields are final; each is given
	 * this activity.
	 */
	public GVoIPRemindActivity() {
    	ringTimeoutTask = new GVoIPRemindTimerTask(this);
    	phoneStateReceiver = new GVoIPRemindReceiver(this);
	}
	
	/**
	 * Releases the ringing resources, then stores the group's row id in callStartTime and its
	 * account id in peerId on the shared model. It then opens XMTabActivity with a forward bundle
	 * naming the group account and closes this screen.
	 */
	final void openTabAndFinish() {
		releaseCallResources();
		this.voipDataModel.callStartTime = groupEntry.rowId;
		this.voipDataModel.peerId = groupEntry.accountId;
		Intent i = new Intent(context, XMTabActivity.class);
		Bundle b = new Bundle();
		b.putString("account_name", groupAccount);
		
		i.putExtra("forward_bundle", b);
		startActivity(i);
		finish();
	}
	
	/**
	 * The notification leads to AudioCallActivity for the callee's account. The callee's row id,
	 * cut to int, and the trailing 3 are passed on, and the same 3 is given to cancelNotification
	 * in releaseCallResources.
	 */
	private void showCallNotification(CharSequence tickerText, CharSequence contentTitle, CharSequence contentText) {
        Intent i = new Intent(this.getBaseContext(), AudioCallActivity.class);
        i.putExtra("buddy_account", calleeEntry.accountId);

        MLNotificationUtils.showNotification(i, context, R.drawable.phone_notification_icon, tickerText, contentTitle,contentText, false, false, (int)calleeEntry.rowId, 3);
	}

	/**
	 * Each lock is released only if held, and stopRingtone does nothing once the player is null.
	 * The receiver, timer and audio mode are undone only when a session exists, matching onCreate,
	 * which registers the receiver and starts the timer only in its session branch.
	 */
	private void releaseCallResources() {
		hungUp = true;
		MLNotificationUtils.cancelNotification(this.context, 3);

        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
        	this.wakeLock.release();
        }
	    
        AudioCallUtils.resetAudioRoute(context);
        
        stopRingtone();

        if (voipDataModel.hasSession()) {
			unregisterReceiver(phoneStateReceiver);

			if (ringTimer != null) {
				ringTimer.cancel();
			}
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
	}

	/**
	 * stopRingtone inside releaseCallResources cancels the vibrator first, so the 50 ms pulse that
	 * follows is not cut off by it.
	 */
	final void rejectCall() {
		releaseCallResources();
		
		AudioCallUtils.endCallIfActive();
		
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);
		this.finish();
	}
	
	/**
	 * Loads the default ringtone onto the ring stream. The exceptions from setting the source are
	 * only printed, and the code goes on either way. With ring volume 0 the player is never
	 * prepared and vibration is tried instead; otherwise the player is set to loop.
	 */
	private void startRingtone() {
        Uri notify = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setDataSource(this, notify);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AudioManager volMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        int vol_mode = volMgr.getStreamVolume(AudioManager.STREAM_RING);
        if (vol_mode != 0) {
            mediaPlayer.setLooping(true);
            try {
            	mediaPlayer.setOnPreparedListener(new GVoIPRemindPreparedListener(this));

            	// prepareAsync returns before the player is ready; the listener set just above
            	// receives the prepared player.
            	mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            startVibration();
        }
	}
	
	/**
	 * Vibrates only when the system's ringer setting allows it. The pattern {0, 1000, 1000} starts
	 * at once, vibrates 1 s and pauses 1 s. Repeat index 0 loops it until vibrator.cancel in
	 * stopRingtone.
	 */
	final void startVibration() {
		if (this.audioManager != null && this.audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
			final Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
	        long pattern[] = { 0, 1000, 1000 };
	        vibrator.vibrate(pattern, 0);
		} else {
			MyLog.info("VOIP: the system think we should not vibrate!");
		}
	}
	
	/**
	 * Vibration is cancelled only while a player exists, so a second call finds null and does
	 * nothing.
	 */
	private void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.cancel();
        }
	}
	
    /**
     * If either entry is missing, the invitation's session ends and the screen finishes; finish
     * does not stop execution, so onCreate returns when it sees the screen finishing.
     */
    private void readIntentExtras() {
		final Intent intent = getIntent();
		buddyAccount = intent.getStringExtra(EXTRA_BUDDY_ACCOUNT);
		groupAccount = intent.getStringExtra(EXTRA_GROUP_ACCOUNT);
		calleeEntry = BuddyCache.getByAccount(buddyAccount, this);
        groupEntry = BuddyCache.getByAccount(groupAccount, this);
        
        if (calleeEntry == null || groupEntry == null) {
        	MyLog.error("GVOIP: buddy account: " + buddyAccount + "对应的buddy entry为空！");
        	AudioCallUtils.endCallIfActive();
        	this.finish();
        }
	}
    
    /**
     * Needs this.context set beforehand, as onCreate does. The name shows the buddy's label or
     * account at 15 dip in white, and the verified badge comes from the buddy entry looked up
     * again here. The avatar uses the thumbnail of the callee's photo URL, and the group line is
     * formatted with the group's display name.
     */
    private void initCallerViews() {
		this.calleeNameView = (BuddyNameView) findViewById(R.id.callee_name);
        this.avatarView = (SmartImageView) findViewById(R.id.basic_avatar);
        this.callLayout = findViewById(R.id.call_layout);
        this.groupInfoView = (TextView) findViewById(R.id.group_info_textview);

        BuddyEntry buddyEntry = BuddyCache.getByAccount(buddyAccount, this.context);
        
        // expand the layout.
        this.callLayout.setVisibility(View.VISIBLE);

        this.calleeNameView.setName(WifiMessage$Buddy.getBuddyLabelOrAccount(buddyAccount, context));
        this.calleeNameView.setNameTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.calleeNameView.setNameTextColor(getResources().getColor(R.color.white));
        this.calleeNameView.setVerified(buddyEntry.verifiedType);
        
        String photo = PhotoNameUtil.getThumbnailName(this.calleeEntry.photoUrl);
		BuddyEntryDetail detail = WifiMessage$Buddy.getDetailByAccount(this.calleeEntry.accountId, this.context);
		if (detail != null && !detail.getGroupName().equalsIgnoreCase("M")) {
        	this.avatarView.setImageUrl(photo, Integer.valueOf(R.drawable.ic_rect_contact_list_picture_boy));
        } else {
        	this.avatarView.setImageUrl(photo, Integer.valueOf(R.drawable.ic_rect_contact_list_picture_boy));
        }
        this.groupInfoView.setText(this.context.getString(R.string.group_voip_invite_group_msg, groupEntry.getDisplayName()));
        
        initAnimations();
    }
    
    /**
     * Starts the line animation on transImage and links three animations through their listeners.
     * The first animation's listener is given the fade, the fade's listener is given the second
     * line animation, and that one's listener is given the first again, closing a loop.
     * transImage2 starts hidden.
     */
    private void initAnimations() {
    	calleeImage = (ImageView) findViewById(R.id.callee_image);
    	calleeImage.setImageResource(R.drawable.voip_caller_icon);
    	transImage = (ImageView) findViewById(R.id.trans_image);
    	transImage2 = (ImageView) findViewById(R.id.trans_image2);
    	transImage2.setVisibility(View.GONE);
    	miImage = (ImageView) findViewById(R.id.mi_image);
    	
    	Animation anim = AnimationUtils.loadAnimation(GVoIPRemindActivity.this, R.anim.voip_line_translate);
    	Animation anim2 = AnimationUtils.loadAnimation(GVoIPRemindActivity.this, R.anim.voip_line_translate2);
    	Animation alphaInOut = AnimationUtils.loadAnimation(GVoIPRemindActivity.this, R.anim.voip_mi_alpha_animation);
		// Keeps the first line animation's end state after it finishes.
		anim.setFillAfter(true);

    	// start animation
    	transImage.startAnimation(anim);
    	
    	anim.setAnimationListener(new GVoIPRemindLineAnimListener(this, alphaInOut));
    	alphaInOut.setAnimationListener(new GVoIPRemindViewAnimListener(this, anim2));
    	anim2.setAnimationListener(new GVoIPRemindAlternateAnimListener(this, anim));
    }
    
	/**
	 * Either volume key silences the ringtone, volume up on release and volume down on press. The
	 * event still goes to super, so the system handles the key as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				// do nothing
			} else if(action == KeyEvent.ACTION_UP) {
				stopRingtone();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				stopRingtone();
			} else if(action == KeyEvent.ACTION_UP) {
				// do nothing
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Left empty so the back key does not close the invitation.
	 */
	@Override
	public void onBackPressed() {
		
	}
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
		// Lets the invitation show over the lock screen and keeps the display on while it is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        super.onCreate(savedInstanceState);
        
        this.readIntentExtras();
        if (isFinishing()) {
            return;
        }

        // Without a session the screen finishes before context is set, so onDestroy, which checks
        // context, skips the release; the receiver was never registered in that case.
        if (!this.voipDataModel.hasSession()) {
        	MyLog.error("GVOIP: There is an incoming call but there's no sessionid!");
        	this.finish();
        } else {
        	voipDataModel.inCall = true;
        	
            this.setContentView(R.layout.gvoip_remind);
            // Must be set before initCallerViews and showCallNotification, which both use it.
            this.context = this;

            IntentFilter intf = new IntentFilter("com.xiaomi.channel.phone_state_received");
            registerReceiver(phoneStateReceiver, intf);

            this.initCallerViews();
            
            WifiManager wifiManager = (WifiManager) this
    				.getSystemService(Context.WIFI_SERVICE);
            // Version 9 and later get the high-performance Wi-Fi lock; older versions get the full
            // lock.
            if (Build.VERSION.SDK_INT >= 9) {
                this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MILIAO-VOIP");
            } else {
                this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MILIAO-VOIP");
            }
    		if (this.wifiLock != null && !this.wifiLock.isHeld()) {
    			MyLog.info("VOIP: create wifi lock");
    			this.wifiLock.acquire();
    		}
            
            this.mediaPlayer = new MediaPlayer();
            this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            AudioCallUtils.resetAudioRoute(this.context);
            MiliaoStatistic.recordEvent(this.context, 1106);

    		// start timer
            ringTimer = new Timer();
            // Runs once after RING_TIMEOUT_MS; releaseCallResources cancels the timer if the call
            // is handled earlier.
            ringTimer.schedule(ringTimeoutTask, RING_TIMEOUT_MS);
            
            startRingtone();
            
            final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        	// Created here but acquired in onResume; releaseCallResources releases it.
        	this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "VOIP");
            
            TextView tv = (TextView)findViewById(R.id.phone_accept_calling);
            tv.setOnClickListener(new GVoIPRemindClickListener(this));
            
            tv = (TextView)findViewById(R.id.phone_reject_calling);
            tv.setOnClickListener(new GVoIPRemindCloseListener(this));

            //status bar notification
            showCallNotification(this.context.getString(R.string.phone_calling_msg),
                    this.context.getString(R.string.phone_calling_msg),
                    "");
        }
    }
    
    /**
     * Run by ringTimer once the ring timeout passes.
     */
    private final TimerTask ringTimeoutTask;
    
	/**
	 * Registered in onCreate for the phone_state_received broadcast and unregistered in
	 * releaseCallResources.
	 */
	private final BroadcastReceiver phoneStateReceiver;
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock counts its acquisitions and is released once, so it is acquired only when not
        // held already.
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
        	this.wakeLock.acquire();
        }
        
    	// expand the layout.
    	this.callLayout.setVisibility(View.VISIBLE);
    	
    	//status bar notification
        showCallNotification(this.context.getString(R.string.phone_calling_msg),
                this.context.getString(R.string.phone_calling_msg),
                "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed while it rings, as when the device is turned, releases what onCreate
        // set up; the screen made anew rings in its place.
        if (!hungUp && this.context != null) {
            releaseCallResources();
        }
    }
}
