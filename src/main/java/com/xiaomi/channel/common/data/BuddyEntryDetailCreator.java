/*
 * Parcelable.Creator whose createFromParcel passes the Parcel to BuddyEntryDetail's Parcel
 * constructor, so the read order lives there; newArray returns nulls of the asked size.
 */
package com.xiaomi.channel.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BuddyEntryDetail from the Parcel that its writeToParcel filled.
 */
class BuddyEntryDetailCreator implements Parcelable.Creator<BuddyEntryDetail> {

    @Override
    public BuddyEntryDetail createFromParcel(Parcel source) {
        return new BuddyEntryDetail(source);
    }

    @Override
    public BuddyEntryDetail[] newArray(int size) {
        return new BuddyEntryDetail[size];
    }
}
