package com.xiaomi.channel.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.channel.common.data.AppGlobals;

/**
 * Rebuilds statistics from a parcel, reading fields in a fixed order that must match how they were
 * written.
 */
final class VoipStatisticsCreator implements Parcelable.Creator<VoipStatisticsUtils> {

	@Override
	public VoipStatisticsUtils createFromParcel(Parcel source) {
		final VoipStatisticsUtils statistics = new VoipStatisticsUtils(AppGlobals.getApplication());
		statistics.packetLossRate = source.readDouble();
		statistics.jitter = source.readDouble();
		statistics.roundTripTime = source.readDouble();
		statistics.bandwidth = source.readDouble();
		// Four doubles come first, then duration as an int and callId as a long.
		statistics.duration = source.readInt();
		statistics.callId = source.readLong();
		statistics.peerAccount = source.readString();
		statistics.localNetwork = source.readString();
		statistics.remoteNetwork = source.readString();
		statistics.endReason = source.readInt();
		statistics.extra = source.readString();
		return statistics;
	}

	@Override
	public VoipStatisticsUtils[] newArray(int size) {
		// Returns null instead of an array.
		return null;
	}
}
