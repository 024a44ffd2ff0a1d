/*
 * Parcel creator that rebuilds a VoipStatisticsUtils bound to the application context. Fields are
 * read in a fixed order: four doubles, an int, a long, three strings, an int and a string. The
 * writing side must write them in exactly that order, or every later value shifts.
 */
package com.xiaomi.channel.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.channel.common.data.AppGlobals;

final class VoipStatisticsCreator implements Parcelable.Creator<VoipStatisticsUtils> {

	@Override
	public VoipStatisticsUtils createFromParcel(Parcel source) {
		final VoipStatisticsUtils statistics = new VoipStatisticsUtils(AppGlobals.getApplication());
		statistics.totalLossRate = source.readDouble();
		statistics.totalRtt = source.readDouble();
		statistics.maxLossRate = source.readDouble();
		statistics.maxRtt = source.readDouble();
		// Four doubles come first, then sampleCount as an int and talkTime as a long.
		statistics.sampleCount = source.readInt();
		statistics.talkTime = source.readLong();
		statistics.calleeId = source.readString();
		statistics.sessionId = source.readString();
		statistics.publicIp = source.readString();
		statistics.channelId = source.readInt();
		statistics.mediaIpList = source.readString();
		return statistics;
	}

	@Override
	public VoipStatisticsUtils[] newArray(int size) {
		return null;
	}
}
