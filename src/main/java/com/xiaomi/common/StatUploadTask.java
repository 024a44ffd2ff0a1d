/*
 * Uploads stat records in the background. It puts the caller's records ahead of stored records
 * from past periods, and puts phone info first until it has been sent once. It then posts the
 * batch, and on a success reply it deletes uploaded rows and marks phone info as sent. When there
 * is nothing to send, it sets the manager's idle flag instead.
 */
package com.xiaomi.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

class StatUploadTask extends AsyncTask<Void, Void, Void> {

	final StatManager manager;
	final List<StatRecord> records;
	final Context context;
	final String channel;
	
	StatUploadTask(StatManager manager, List<StatRecord> records, Context context, String versionCode) {
		this.manager = manager;
		this.records = records;
		this.context = context;
		// The versionCode argument is kept as channel and becomes the ch value in the version
		// string.
		this.channel = versionCode;
	}
	
	@Override
	protected Void doInBackground(Void... unused) {

		List<StatRecord> allRecords = StatManager.instance.loadRecords(0);
		if (records != null) {
			if (allRecords != null) {
				// The caller's records go first, so the last element is a stored row whenever any
				// stored rows were loaded.
				allRecords.addAll(0, records);
			} else {
				allRecords = records;
			}
		}

		if (!Preferences.isPhoneInfoSent(context)) {
			StatRecord phoneInfoRecord = StatRecordFactory
					.phoneInfoRecord(Preferences.getPhoneInfo(context));
			if (phoneInfoRecord != null) {
				allRecords.add(0, phoneInfoRecord);
			}
		}

		List<StatRecord> processedRecords = allRecords; 
		if (processedRecords == null || processedRecords.size() <= 0)  {
			manager.idle = true;
		} else {
			// Equal string literals are the same object, so this locks on the same object as
			// StatManager.UPLOAD_LOCK, and uploads in this process run one at a time.
			synchronized ("stat-upload-process-lock") {
				try {
					String version = MiscUtils.buildVersionString(context, channel);
					List<NameValuePair> params = StatManager.instance.buildRequestParams(version,
							StatManager.getChannel(context), processedRecords);
					String response = NetworkUtils.doHttpPost(context, StatManager.buildUploadUrl(context), params);
					if (StatManager.instance.isSuccessResponse(response)) {
						// When stored rows exist, the last element has the highest _id loaded, so
						// every uploaded row is deleted. With no stored rows, the last element is
						// an in-memory record whose rowId of 0 deletes nothing and whose rowId of
						// -1 makes deleteRecordsUpTo throw.
						StatManager.instance.deleteRecordsUpTo(processedRecords.get(processedRecords.size() - 1).getRowId());
						Preferences.setPhoneInfoSent(context, true);
					}
				} catch (IOException e) {
					// After an IOException nothing is deleted, so the stored rows are sent again
					// by a later upload.
					Log.d(StatManager.TAG, "Failed to send stat" + e.toString());
				}
			}
		}
		return null;
	}
}
