/*
 * Parcelable.Creator for the nested ExternalIdSetting: createFromParcel hands the Parcel to its
 * Parcel constructor, and newArray returns an array of nulls of the asked size for typed array
 * reads.
 */
package com.xiaomi.channel.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BuddyEntry.ExternalIdSetting from the Parcel that its writeToParcel filled.
 */
class ExternalIdSettingCreator implements Parcelable.Creator<BuddyEntry.ExternalIdSetting> {

    @Override
    public BuddyEntry.ExternalIdSetting createFromParcel(Parcel source) {
        return new BuddyEntry.ExternalIdSetting(source);
    }

    @Override
    public BuddyEntry.ExternalIdSetting[] newArray(int size) {
        return new BuddyEntry.ExternalIdSetting[size];
    }
}
