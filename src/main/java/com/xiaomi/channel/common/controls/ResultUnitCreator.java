/*
 * Parcelable creator for PhoneContactsListActivity.ResultUnit: it rebuilds a unit through its
 * Parcel constructor and creates typed arrays of a given size.
 */
package com.xiaomi.channel.common.controls;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultUnitCreator implements Parcelable.Creator<PhoneContactsListActivity.ResultUnit> {

	@Override
	public PhoneContactsListActivity.ResultUnit createFromParcel(Parcel source) {
		return new PhoneContactsListActivity.ResultUnit(source);
	}

	@Override
	public PhoneContactsListActivity.ResultUnit[] newArray(int size) {
		return new PhoneContactsListActivity.ResultUnit[size];
	}
}
