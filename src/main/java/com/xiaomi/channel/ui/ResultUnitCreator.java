/*
 * Parcelable creator for RecipientsListActivity.ResultUnit. createFromParcel delegates to the
 * ResultUnit(Parcel) constructor, and newArray allocates a typed array whose slots are all null.
 */
package com.xiaomi.channel.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultUnitCreator implements android.os.Parcelable.Creator
{

    ResultUnitCreator()
    {
    }

    public RecipientsListActivity.ResultUnit readUnit(Parcel parcel)
    {
        return new RecipientsListActivity.ResultUnit(parcel);
    }

    public RecipientsListActivity.ResultUnit[] newUnitArray(int i)
    {
        return new RecipientsListActivity.ResultUnit[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readUnit(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newUnitArray(i);
    }
}
