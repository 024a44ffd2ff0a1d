/*
 * Parcelable.Creator that hands the whole Parcel to BuddyEntry's Parcel constructor; newArray
 * returns an array of nulls of the asked size.
 */
package com.xiaomi.channel.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BuddyEntry from the Parcel that its writeToParcel filled.
 */
class BuddyEntryCreator implements Parcelable.Creator<BuddyEntry> {

    @Override
    public BuddyEntry createFromParcel(Parcel source) {
        return new BuddyEntry(source);
    }

    @Override
    public BuddyEntry[] newArray(int size) {
        return new BuddyEntry[size];
    }
}
