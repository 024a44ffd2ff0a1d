/*
 * Turns a found location into a message. doInBackground asks the location finder for an address
 * string. onPostExecute sends that string when it is non-empty. Otherwise it formats a map URL
 * from the coordinates LocationResultCallback stored on the activity: a Baidu static map in the
 * China region, Google Maps elsewhere.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.Locale;

class StaticMapUrlTask extends AsyncTask<Void, Void, String> {
    final LocationResultCallback parent;

    StaticMapUrlTask(LocationResultCallback parent) {
        this.parent = parent;
    }

    protected String doInBackground(Void... params) {
        return this.parent.parent.activity.locationFinder.getAddress();
    }

    /**
     * The parameter holds whatever getAddress returned, not necessarily a map URL.
     */
    protected void onPostExecute(String baiduMapUrl) {
        if (!TextUtils.isEmpty(baiduMapUrl)) {
            ComposeMessageActivity.sendLocation(this.parent.parent.activity, baiduMapUrl);
        } else {
            String baiduMapUriTemplate = "http://api.map.baidu.com/staticimage?center=%s,%s&width=315&height=150&zoom=15&markers=%s,%s";
            String googleMapUriTemplate = "http://maps.google.com/maps?q=loc:%s,%s";
            String mapUrl;

            // Coordinates always use a dot as decimal separator in map URLs
            if (CommonUtils.isChinaRegion(this.parent.parent.activity.appContext)) {
                // Baidu takes longitude first for both center and marker: latitude 39.9 and
                // longitude 116.4 give center=116.400000,39.900000 and the same markers.
                mapUrl = String.format(baiduMapUriTemplate, new Object[]{
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.longitude)}),
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.latitude)}),
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.longitude)}),
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.latitude)})});
            } else {
                // Google takes latitude first: the same point gives q=loc:39.900000,116.400000.
                mapUrl = String.format(googleMapUriTemplate, new Object[]{
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.latitude)}),
                        String.format(Locale.US, "%.6f",
                                new Object[]{Double.valueOf(this.parent.parent.activity.longitude)})});
            }
            ComposeMessageActivity.sendLocation(this.parent.parent.activity, mapUrl);
        }
        super.onPostExecute(baiduMapUrl);
    }
}
