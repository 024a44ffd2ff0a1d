/*
 * Turns a freshly found position into a chat message. doInBackground asks the activity's
 * locationFinder for an address off the UI thread. onPostExecute then sends either that address or
 * a map link built from the activity's latitude and longitude through
 * MucComposeMessageActivity.sendLocationText. It reaches the activity through
 * LocationCallbackAdapter and then LocationClickListener, so onLocationFound must store the
 * coordinates before execute is called.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.Locale;

class AddressLoadTask extends AsyncTask<Void, Void, String> {
	final LocationCallbackAdapter owner;
	AddressLoadTask(final LocationCallbackAdapter owner){
		this.owner = owner;
	}
	protected String doInBackground(Void... params) {
		return owner.owner.activity.locationFinder.getAddress();
	}

	@Override
	protected void onPostExecute(String address) {
		String locationUrl;
	    if (!TextUtils.isEmpty(address)) {
	       locationUrl = address;
	    } else {
	    	   // With no address, a map link is built instead, and Locale.US keeps a dot as the
	    	   // decimal separator. The Baidu link puts longitude first, so 116.3 and 39.9 give
	    	   // center=116.300000,39.900000, while the Google link puts latitude first.
	    	   if (CommonUtils.useBaiduMap(owner.owner.activity.context)) {
	                 locationUrl =String.format("http://api.map.baidu.com/staticimage?center=%s,%s&width=315&height=150&zoom=15&markers=%s,%s",
	                         String.format(Locale.US, "%.6f", owner.owner.activity.longitude),
	                         String.format(Locale.US, "%.6f", owner.owner.activity.latitude),
	                         String.format(Locale.US, "%.6f", owner.owner.activity.longitude),
	                         String.format(Locale.US, "%.6f", owner.owner.activity.latitude));
	           }else {
	        	   locationUrl = String.format("http://maps.google.com/maps?q=loc:%s,%s",
		                       String.format(Locale.US, "%.6f", owner.owner.activity.latitude),
		                       String.format(Locale.US, "%.6f", owner.owner.activity.longitude));
	           }
	       }
	       MucComposeMessageActivity.sendLocationText(owner.owner.activity, locationUrl);
	       super.onPostExecute(address);
	   }
}
