/*
 * Serializable place lookup result holding list data, district, source and a radius that stays -1
 * until assigned.
 */
package com.xiaomi.channel.lbs;

import java.io.Serializable;

class NearbyPoiResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public NearbyListActivity.Data data = new NearbyListActivity.Data();
    public String district = "";
    public String source = "";
    public long radius = -1;
}
