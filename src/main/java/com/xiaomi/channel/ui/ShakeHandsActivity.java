/*
 * Turns accelerometer readings into shakes and moves the handshake screen through three states. In
 * STATE_READY, with a network available, a strong enough shake vibrates, blocks further shakes and
 * calls startLocating. startLocating animates the phones, plays a sound and asks LocationFinder
 * for a location, with a 5000 ms timeout, through ShakeHandsLocationListener. startHandshake needs
 * readyToHandshake; it clears the shared ShakeHandsListActivity.nearbyUsers and starts
 * NearbyUsersTask. onResume registers the sensor and resets the UI, and onPause and onDestroy
 * unregister it.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.SoundEffectPlayer;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.c.LocationInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

/**
 * Polls the accelerometer for shakes, then looks up the location and starts
 * the handshake requests.
 * 
 */
public class ShakeHandsActivity extends Activity implements SensorEventListener {
    
    private final int vibrateDuration = 800; // mSecs
    /**
     * Compared with the scaled speed worked out in onSensorChanged.
     */
    private final int shakeThreshold = 5500;
    SensorManager sensorManager;
    private Sensor accelerometer;
    private TextView handshakeText;
    private TextView handshakeOrText;
    private Handler handler;
    private ImageView handshakeImgOne;
    private ImageView handshakeImgTwo;
    Vibrator vibrator;
    private Animation leftAnimation;
    private Animation rightAnimation;
    private View clickArea; // press screen to switch
    /**
     * Time of the last sample that was processed, not the time of the last detected shake.
     */
    private long lastShakeTime;
    private double lastX;
    private double lastY;
    private double lastZ;

    SoundEffectPlayer soundPlayer;
    ProgressDialog progressDialog;
    /**
     * Set when a shake is accepted and cleared only by resetUi; while it is set, every sensor
     * event is ignored.
     */
    boolean shakeLocked;
    private final int STATE_IDLE = 0;
    private final int STATE_HANDSHAKING = 1;
    private final int STATE_READY = 2;
    /**
     * Starts in STATE_READY, the only state in which a shake starts locating.
     */
    int state = STATE_READY;

    LocationInfo helper;
    /**
     * Cleared by startLocating; startHandshake does nothing until it is true.
     */
    boolean readyToHandshake = false;
    boolean pendingLocation = false;
    boolean ignoreResult = false;

    /**
     * Runs on every resume, so returning to the screen unlocks shakes and restores the static
     * images.
     */
    final void resetUi() {
        shakeLocked = false;
        handshakeImgOne.clearAnimation();
        handshakeImgTwo.clearAnimation();
        handshakeImgOne.setImageResource(R.drawable.icon_staticshake_phone01);
        handshakeImgTwo.setImageResource(R.drawable.icon_staticshake_phone02);
        handshakeText.setText(getString(R.string.handshake));
        handshakeOrText.setVisibility(View.VISIBLE);
    }

    final void waitForHandshake() {
        new ShakeLocationTask(this).execute(new Void[0]);
        this.handshakeText.setText(getString(R.string.handshake_waiting));
        this.handshakeOrText.setVisibility(View.INVISIBLE);
        // ShakeRefreshRunnable runs 2000 ms after the wait starts.
        handler.postDelayed(new ShakeRefreshRunnable(this), 2000L);
    }

    final void startHandshake() {
        // A call made while a handshake is running does nothing, so the nearby list is not cleared
        // again.
        if (state != STATE_HANDSHAKING) {
            if (!readyToHandshake || this.isFinishing()) {
                return;
            }
            // Clears the static map shared with ShakeHandsListActivity before new results arrive.
            ShakeHandsListActivity.nearbyUsers.clear();
            state = STATE_HANDSHAKING;
            this.handshakeText.setText(getString(R.string.handshaking));
            this.handshakeOrText.setVisibility(View.INVISIBLE);
            new NearbyUsersTask(this).execute(new Void[0]);
        }
    }

    final void startLocating() {
        // A second call while already in STATE_IDLE is ignored, so the location is requested once
        // per shake.
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            readyToHandshake = false;
            handshakeImgOne.setImageResource(R.drawable.icon_shake_phone01);
            handshakeImgTwo.setImageResource(R.drawable.icon_shake_phone02);
            handshakeImgOne.startAnimation(leftAnimation);
            handshakeImgTwo.startAnimation(rightAnimation);
            soundPlayer.play();
            handshakeText.setText(getString(R.string.getting_location));
            handshakeOrText.setVisibility(View.INVISIBLE);
            LocationFinder finder = new LocationFinder(this);
            finder.setResponded(false);
            // The finder is created for each call, marked as not yet responded, and given a 5000
            // ms timeout before the request.
            finder.setTimeout(5000);
            finder.requestLocation(new ShakeHandsLocationListener(this));
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_hands);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        handler = new Handler();
        soundPlayer = new SoundEffectPlayer(this, R.raw.shaking);
        this.handshakeText = (TextView) this.findViewById(R.id.handshake_txt);
        this.handshakeOrText = (TextView) this.findViewById(R.id.handshake_or_txt);
        this.handshakeImgOne = (ImageView) this.findViewById(R.id.handshake_img_01);
        this.handshakeImgTwo = (ImageView) this.findViewById(R.id.handshake_img_02);
        leftAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_left);
        rightAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_right);
        clickArea = this.findViewById(R.id.click_area);
        ShakeClickListener listener = new ShakeClickListener(this);
        clickArea.setOnClickListener(listener);
        this.findViewById(R.id.handshake_or_txt).setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(this);
        ShakeHandsListActivity.nearbyUsers.clear();
        soundPlayer.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered on each resume and removed in onPause, so shakes are only detected while the
        // screen is in the foreground.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        resetUi();
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        if (shakeLocked) {
            return;
        }
        if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            long diffTime = curTime - lastShakeTime;
            // Samples less than 30 ms after the last processed one are dropped and do not update
            // the stored x, y and z.
            if (diffTime > 30) {
                lastShakeTime = curTime;
                double x = se.values[SensorManager.DATA_X];
                double y = se.values[SensorManager.DATA_Y];
                double z = se.values[SensorManager.DATA_Z];
                double speed = Math.abs(x - lastX) + Math.abs(y - lastY)
                        + Math.abs(z - lastZ);
                // Example: changes of 3, 4 and 5 over 40 ms sum to 12, and 12 / 40 × 10000 = 3000,
                // which is below 5500. A sum of 30 over 40 ms gives 7500, which counts as a shake.
                speed = speed / diffTime * 10000;
                if (speed > shakeThreshold) {
                    // Breaking out of this labeled block when offline skips the state check but
                    // still stores the new sample below.
                    shakeThreshold: {
                        if (!CommonUtils.isNetworkAvailable(this)) {
                            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            break shakeThreshold;
                        }
                        if (state == STATE_READY) {
                            vibrator.vibrate(vibrateDuration);
                            shakeLocked = true;
                            startLocating();
                        }
                    }
                }
                // Runs for every processed sample, whether or not it was a shake, so the next
                // difference is against this one.
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    /**
     * Plain holder for one nearby user; instances are the values of
     * ShakeHandsListActivity.nearbyUsers.
     */
    public static class NearbyShakingUserData {
        String nickName;
        String userId;
        int distance;
        int relation;
        String sign;
        String image;
        String city;
        String region;
        View view;
        int gender = 0;
        String sex;
        int verifiedType;
    }
}
