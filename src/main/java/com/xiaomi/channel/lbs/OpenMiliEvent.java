/*
 * Serves as the dialog action that PoiClickListener picks when the stored score is below the POI's
 * score. It opens MyMiliListActivity from the POI list's activity and returns null as the event
 * result.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;

import com.xiaomi.channel.mili.MyMiliListActivity;
import com.xiaomi.channel.ui.bigGroup.IEvent;

class OpenMiliEvent implements IEvent<Void> {
        final PoiClickListener parent;

        OpenMiliEvent(PoiClickListener parent) {
            this.parent = parent;
        }

        @Override
        public Object handleEvent(Void... params) {
            Intent intent = new Intent(parent.adapter.activity, MyMiliListActivity.class);
            parent.adapter.activity.startActivity(intent);
            return null;
        }
    }
