package com.xiaomi.channel.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written as number then displayName. The Parcel constructor must read them back in
 * that same order.
 */
public class RecipientsListActivity$ResultUnit implements Parcelable {
    public RecipientsListActivity$ResultUnit() {}

    RecipientsListActivity$ResultUnit(Parcel in) {
        number = in.readString();
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(displayName);
    }

    private static final long serialVersionUid = -2411995917765676502L;

    public static final Parcelable.Creator<RecipientsListActivity$ResultUnit> CREATOR = new ResultUnitCreator();

    public String number;

    public String displayName;
}
