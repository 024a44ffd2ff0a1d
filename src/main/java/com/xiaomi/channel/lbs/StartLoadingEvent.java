/*
 * Serves as the dialog action that PoiClickListener picks when the stored score covers the POI's
 * score. It opens NearbyLoadingActivity with EXTRA_LOADING_NEARBY false and the POI's id and name,
 * finishes the list activity, and returns null.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;

import com.xiaomi.channel.ui.bigGroup.IEvent;

class StartLoadingEvent implements IEvent<Void> {
        final PoiClickListener parent;

        StartLoadingEvent(PoiClickListener parent) {
            this.parent = parent;
        }

        @Override
        public Object handleEvent(Void... voids) {
            Intent intent = new Intent(parent.adapter.activity, NearbyLoadingActivity.class);
            intent.putExtra("EXTRA_LOADING_NEARBY", false);
            intent.putExtra("extra_districtid", parent.poi.id);
            intent.putExtra("EXTRA_POI_NAME", parent.poi.name);
            parent.adapter.activity.startActivity(intent);
            parent.adapter.activity.finish();
            return null;
        }
    }
