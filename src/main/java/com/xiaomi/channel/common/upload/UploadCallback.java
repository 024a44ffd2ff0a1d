/*
 * Receives the uploader's events for one UploadTask and turns them into record updates and
 * listener events. onStart copies the file's cloud URL and resource id into the record and saves
 * it. It then publishes the record if a URL came back, or fails the task otherwise; onProgress
 * stores the byte count and reports a percentage.
 */
package com.xiaomi.channel.common.upload;

import android.text.TextUtils;

import com.xiaomi.channel.common.network.UploadInfo;
import com.xiaomi.channel.common.network.ProgressListener;

import java.io.File;

class UploadCallback implements ProgressListener {
	final UploadTask task;
	final File file;
	UploadCallback(UploadTask task, File file) {
		this.task = task;
		this.file = file;
	}
	@Override
	public void onStart() {
		UploadInfo cloudInfo = this.task.uploader.getUploadInfo(file);
		this.task.task.cloudFileUrl = cloudInfo.getFileUrl();
		this.task.task.cloudResourceId = cloudInfo.getResourceId();
		// A discarded record is not saved again, so its stored DELETING state is kept.
		if (!task.discarded)
			task.manager.saveTask(task.task);
		if (task.discarded || task.paused) {
			return;
		}
		task.notifyProgress((int)task.task.getProgress());

		// A non-empty URL means the file reached the cloud, so publication follows; an empty one
		// fails the task with empty error text.
		if (!TextUtils.isEmpty(task.task.cloudFileUrl)) {
			task.publish();
		} else {
			task.fail("");
		}
	}
	
	@Override
	public void onProgress(long uploaded) {
		// The byte count is stored even when the task is paused or discarded; only the report is
		// skipped.
		task.task.uploadedLength = uploaded;
		if (task.discarded || task.paused) {
			return;
		}
		task.notifyProgress((int)task.task.getProgress());
	}
	
	@Override
	public void onComplete() {
		
		task.fail("");
	}
	
	@Override
	public void onError() {
	}
}
