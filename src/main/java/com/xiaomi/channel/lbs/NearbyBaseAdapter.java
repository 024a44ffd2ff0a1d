/*
 * Acts as a base list adapter for nearby-user screens. It holds its own copy of
 * NearbyListActivity.Data, an image loader backed by an "avatar" image cache, and fling state
 * reached through MlFlingUtils. As written, the adapter methods report 0 rows and null views.
 * setData copies the caller's map and key list and refreshes the list, and reset drops the copy.
 * getSize reports the loaded offset. release closes the image cache.
 */
package com.xiaomi.channel.lbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyBaseAdapter extends BaseAdapter {
	protected NearbyListActivity.Data data = null;
	protected Context context = null;
	protected LayoutInflater inflater = null;
	protected String distanceFormat = null;

	protected HttpImageLoader imageLoader = null;	
	protected ImageCache imageCache = null;
	protected MlFlingUtils flingUtils;
	protected boolean flingEnabled = false;

	/**
	 * Resets the given fling state and clears its flinging flag, so the adapter starts out not
	 * flinging.
	 */
	public NearbyBaseAdapter(MlFlingUtils fu) {
		this.context = AppGlobals.getApplication();
		this.distanceFormat = context.getResources().getString(R.string.nearby_distance_format_km);
		
		// for fling
		flingUtils = fu;
		flingUtils.flingState.reset();
		flingUtils.flinging = false;
		
		inflater = LayoutInflater.from(context);
		imageLoader = new HttpImageLoader(context);
		
		final ImageCacheConfig conf = new ImageCacheConfig("avatar", 2097152);
		imageCache = ImageLoaderFactory.createImageCache(context, conf);

		// This second HttpImageLoader replaces the one created above, and only this one gets the
		// cache.
		imageLoader = new HttpImageLoader(context);
		imageLoader.setImageCache(imageCache);
		// A null loading bitmap means no placeholder is shown while an avatar loads.
		imageLoader.setLoadingBitmap((Bitmap) null);
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public int getSize() {
		// The offset is the number of users loadPeopleDetails has moved past, and it is 0 when
		// there is no data.
		return this.data == null ? 0 : this.data.offset;
	}

	public void setData(NearbyListActivity.Data userData) {
		// The clones are shallow. The map and the list are new, but the NearbyUserInfo objects are
		// shared with the caller, so later edits to a user's fields still show.
		this.data = new NearbyListActivity.Data();
		this.data.userMap = (HashMap<String, NearbyUserInfo>) userData.userMap.clone();
		this.data.keys = (ArrayList<String>) userData.keys.clone();
		this.data.offset = userData.offset;
		
		notifyDataSetChanged();
	}
	

	/**
	 * Drops the current data so no rows of it are shown until setData is called again.
	 */
	public void reset() {
		this.data = null;
		notifyDataSetChanged();
	}

	protected void openNameCard(NearbyUserInfo user) {
    	final Intent intent = new Intent(context, NameCardActivity.class);
    	intent.putExtra("refer", "s");
    	intent.putExtra("account", JIDUtils.toXiaomiJid(user.jid));
    	// NEW_TASK is needed because context is the application context rather than an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
    }
	
	/** for fling */
	
	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
		this.notifyDataSetChanged();
	}
	
	public void release() {
		imageCache.close();
	}

	public boolean isFlingEnabled() {
		return flingEnabled;
	}
}
