/*
 * Starts location requests and passes their result to a LocationCallback. It holds one provider,
 * GPS or network, chosen from device conditions. requestLocation checks the network first, then
 * gives every provider a LocationResultHandler that writes back into this object's activeProvider,
 * failureCount and callback fields. After a success, getAddress and getPoiName read from the
 * provider that answered, until stopLocating clears it.
 */
package com.xiaomi.channel.common.c;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * 定位入口：按设备情况选择定位方式，并把结果回调给调用者。
 */
public class LocationFinder {

    Activity activity;

	/**
	 * Always holds one element here; LocationResultHandler compares failureCount against this
	 * length.
	 */
	LocationProvider[] providers;
    LocationProvider activeProvider;
	/**
	 * Counts the providers that have failed in the current request; requestLocation resets it.
	 */
	int failureCount = 0;

	LocationCallback callback;
	/**
	 * LocationResultHandler reads this to decide whether to show a toast once every provider has
	 * failed.
	 */
	protected boolean responded;
	private boolean dialogEnabled;
	/**
	 * Defaults to 10000. Only setTimeout and setHighAccuracy pass it to a provider; the
	 * constructor does not.
	 */
	protected int timeout = 10000;

    public LocationFinder(Activity activity) {
        this(activity, true);
    }

    public LocationFinder(Activity activity, boolean dialogEnabled) {
        this.activity = activity;
        this.providers = new LocationProvider[1];
        if (CommonUtils.shouldUseGps(activity)) {
            this.providers[0] = new GpsLocationProvider(this.activity.getApplicationContext());
        } else {
            this.providers[0] = new NetworkLocationProvider(this.activity.getApplicationContext());
        }
        this.dialogEnabled = dialogEnabled;
    }

	/**
	 * With high accuracy the GPS is used where CommonUtils.shouldUseGps allows it; without, the
	 * network provider is used.
	 */
	public void setHighAccuracy(boolean highAccuracy) {
		if (highAccuracy && CommonUtils.shouldUseGps(activity)) {
			this.providers[0] = new GpsLocationProvider(this.activity.getApplicationContext());
		} else {
			this.providers[0] = new NetworkLocationProvider(this.activity.getApplicationContext());
		}
		// The provider has just been replaced by a new instance, so the stored timeout is applied
		// to it again.
		this.providers[0].setTimeout(this.timeout);
	}

	protected void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ResourceIds.no_network_title);
		builder.setMessage(ResourceIds.no_network_message);
		builder.setPositiveButton(ResourceIds.wireless_settings, new WirelessSettingsListener(this));
		builder.setNegativeButton(ResourceIds.cancel, null);
		builder.create().show();
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		for (LocationProvider p : providers) {
			p.setTimeout(this.timeout);
		}
	}
 

	/**
	 * 请求位置。
	 * 
	 * @param callback
	 *            回调方法，callback不应该为null
	 */
	public void requestLocation(LocationCallback callback) {
		// With no network the request fails at once: the callback is called before returning, and
		// the stored callback stays as it was.
		if (!CommonUtils.isNetworkAvailable(activity)) {
			if (dialogEnabled) {
				showSettingsDialog();
			}
			MyLog.d("no network while locating");
			callback.onLocationFailed();
			return;
		} else {
			// Kept so that LocationResultHandler can reach it; a new request replaces the previous
			// callback.
			this.callback = callback;
			LocationResultHandler listener = new LocationResultHandler(this);
			// Reset before the providers start. With the single provider, its first failure brings
			// the count to 1 and ends the request.
			failureCount = 0;
			for (LocationProvider p : providers) {
				p.requestLocation(listener);
			}

		}
	}

	// 为 true 时，所有定位方式都失败后会弹出提示
	public void setResponded(boolean responded) {
		this.responded = responded;
	}

    public String getAddress() {
        return activeProvider != null ? activeProvider.getAddress() : null;
    }

    public String getPoiName() {
        return activeProvider != null ? activeProvider.getPoiName() : null;
    }

    public void stopLocating() {
        for (LocationProvider p : providers) {
            p.stop();
        }
        // Cleared so that getAddress and getPoiName return null after stopping.
        activeProvider = null;
    }
}
