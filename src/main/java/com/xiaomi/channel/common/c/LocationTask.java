/*
 * Runs a one-shot location request on LocationManager and guards it with a timeout on the main
 * thread. requestLocation resets the state of the request. It fails at once when the platform
 * provider is unavailable; otherwise it registers a single-update listener on the main looper and
 * schedules this object as the timeout. run() is that timeout: the finished flag makes it report
 * at most once, it unregisters the listener, and it stays silent after stop(). The address and
 * place name are geocoded lazily from the location field and cached for the rest of the request.
 */
package com.xiaomi.channel.common.c;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * A LocationProvider on one of the platform's location providers. A request asks for a single
 * update; when none comes within the timeout, or the platform provider is off, the request fails.
 * The address and place name are those of the geocoder for the position found.
 */
abstract class LocationTask implements LocationProvider, Runnable {
    final Context context;
    /**
     * Bound to the main looper, so the timeout runs on the same thread that the single update is
     * delivered to.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports a failure when no position came in time.
     */
    final Runnable timeoutRunnable = this;
    private final String providerName;
    private final LocationManager locationManager;
    private LocatingListener locatingListener;
    /**
     * In milliseconds, because it is passed to postDelayed.
     */
    private int timeout = 10000;

    LocationResultListener listener;
    Location location;
    /**
     * finished ends the request for run(), so the timeout fires at most once. cancelled keeps a
     * request ended by stop() from being reported as failed.
     */
    volatile boolean finished;
    volatile boolean cancelled;
    private LocationInfo place;

    LocationTask(Context context, String providerName) {
        this.context = context;
        this.providerName = providerName;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public String getName() {
        return providerName;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void requestLocation(LocationResultListener listener) {
        // Clears what the previous request left behind, so its position or geocoded place cannot
        // leak into this one.
        this.listener = listener;
        finished = false;
        cancelled = false;
        location = null;
        place = null;
        // Here the failure is reported synchronously, before requestLocation returns, and finished
        // is set so that a later run() does nothing.
        if (locationManager == null || !locationManager.isProviderEnabled(providerName)) {
            MyLog.d(providerName + " location is off");
            finished = true;
            listener.onProviderFailed(this);
            return;
        }
        locatingListener = new LocatingListener(this);
        locationManager.requestSingleUpdate(providerName, locatingListener, Looper.getMainLooper());
        // The timeout is posted only after the platform listener is registered.
        handler.postDelayed(timeoutRunnable, timeout);
    }

    void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Removes the platform listener, so no more updates come for this request.
     */
    private void removeUpdates() {
        // The null check makes a second call, for example run() after stop(), do nothing.
        if (locatingListener != null) {
            locationManager.removeUpdates(locatingListener);
            locatingListener = null;
        }
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        finished = true;
        removeUpdates();
        if (!cancelled) {
            MyLog.d(providerName + " location timed out");
            listener.onProviderFailed(this);
        }
    }

    @Override
    public void stop() {
        // stop() does not set finished; it removes the pending timeout and the platform listener,
        // and cancelled silences any run() that still happens.
        cancelled = true;
        cancelTimeout();
        removeUpdates();
    }

    private LocationInfo getPlace() {
        // A null geocode result is not cached, so every later call queries again. The first call
        // blocks on the geocoder.
        if (place == null && location != null) {
            place = StorageUtils.queryLocation(context, location.getLatitude(), location.getLongitude());
        }
        return place;
    }

    @Override
    public String getAddress() {
        LocationInfo info = getPlace();
        return info == null ? null : info.address;
    }

    @Override
    public String getPoiName() {
        LocationInfo info = getPlace();
        return info == null ? null : info.title;
    }
}
