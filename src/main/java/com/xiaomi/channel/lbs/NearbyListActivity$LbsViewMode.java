package com.xiaomi.channel.lbs;

/**
 * How the nearby list shows its users: as a grid of avatars or as a list of rows.
 */
public enum NearbyListActivity$LbsViewMode {
    E_GRID,
    E_LIST
}
