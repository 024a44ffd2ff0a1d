/*
 * Parcelable.Creator for BindInfo: createFromParcel hands the parcel to BindInfo's parcel
 * constructor, which has to read the fields in the order writeToParcel wrote them.
 */
package com.xiaomi.channel.common.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BindInfo from the Parcel that its writeToParcel filled.
 */
class BindInfoCreator implements Parcelable.Creator<BindInfo> {

    @Override
    public BindInfo createFromParcel(Parcel source) {
        return new BindInfo(source);
    }

    @Override
    public BindInfo[] newArray(int size) {
        return new BindInfo[size];
    }
}
