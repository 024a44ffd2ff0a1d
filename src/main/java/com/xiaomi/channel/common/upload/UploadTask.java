/*
 * Drives one record through start, pause, discard, failure and publication, turning each step into
 * a state saved through the manager and an event for its listener. start either has the
 * FileUploader upload the local file, with an UploadCallback feeding results back, or publishes at
 * once when a cloud URL is already stored. The paused and discarded flags are shared with
 * UploadCallback, which stops reporting once either is set and stops saving once discarded.
 */
package com.xiaomi.channel.common.upload;

import android.text.TextUtils;

import com.xiaomi.channel.common.network.UploadInfo;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.ProgressListener;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

public class UploadTask<T extends UploadRecord> {
	
    /**
     * The record this task uploads; its fields change in place and are saved through the manager.
     */
    T task;
    
	UploadManager<T> manager;
	
	/**
	 * Set by discard; later callbacks neither save nor report.
	 */
	boolean discarded;
	
	/**
	 * Set by pause; later callbacks still save but do not report.
	 */
	boolean paused;
	
	private UploadListener listener;
	
	FileUploader uploader;
	
	public final UploadRecord getTask() {
		return task;
	}
		
	protected void fail(String err) {	
		// With no network the record becomes CANCELING with empty error text, so resumeTasks will
		// restart it; with a network it becomes FAILED with err.
		if (!CommonUtils.isNetworkAvailable(uploader.getContext())) {
			task.result = UploadRecord.STATE_CANCELING;
			task.errorText ="";
		}else {
			task.result = UploadRecord.STATE_FAILED;
			task.errorText = err;
		}
		// A discarded record is not saved again, so its stored DELETING state is not overwritten.
		if (!discarded) { manager.saveTask(task); }
		// A paused or discarded task stays silent; otherwise FAILED goes to onError and CANCELING
		// is reported as a pause.
		if (discarded || paused) {
			return;
		}
		if (task.result == UploadRecord.STATE_FAILED) {
			if (listener != null) {
				listener.onError(task);
			}
		} else {
			notifyPause();
		}
	}
	
	public UploadTask(T task, UploadManager<T> manager, FileUploader uploader) {
		this.task = task;
		this.manager = manager;
		this.uploader = uploader;

		paused = false;
		discarded = false;
	}

	public final void start(boolean wait) {
		// onStart is sent before any checks, so listeners get it even for a record that completes
		// at once.
		notifyStart();

		File file = new File(task.localFilePath);

		task.fileLength = file.length();

		// An uploaded record only reports completion; its result is not reset.
		if (task.result == UploadRecord.STATE_UPLOADED) {
			task.uploadedLength = task.fileLength;
			notifyComplete();
			return;
		}
		
		// The new state is saved before the uploader runs.
		task.result = wait ? UploadRecord.STATE_WAITING : UploadRecord.STATE_UPLOADING;
		task.errorText = "";
		manager.saveTask(task);

		if (TextUtils.isEmpty(task.cloudFileUrl)) {
			ProgressListener callback = new UploadCallback(this, file);
			// Upload info seeds uploadedLength, so progress resumes from the part already sent;
			// null means starting at 0.
			UploadInfo cloudInfo = uploader.getUploadInfo(file);
			if (cloudInfo != null) {
				task.uploadedLength = cloudInfo.getUploadedLength();
			} else {
				task.uploadedLength = 0;
			}

			// Both endpoint templates are filled with the current user id.
			String userId = XiaoMiJID.getInstance(uploader.getContext()).getUserId();
			uploader.upload(String.format(NetworkEndpoints.mmsUploadUrl, userId), String.format(NetworkEndpoints.mmsUploadMoreUrl, userId),
					file, task.mimeType, null, callback, task.checkSha1);
		} else {
			// A stored URL means only publication is left, so progress reads 100 before the
			// publish step.
			task.uploadedLength = task.fileLength;
			notifyProgress(task.getProgress());
			// already uploaded, only publish
			publish();
		}
	}
	
	/**
	 * Each notify method does nothing while no listener is set, as after removeTask clears it.
	 */
	protected void notifyProgress (int progress) {
		if (listener != null) {
			listener.onProgress(task, progress);
		}
	}
	
	public final void setListener(UploadListener listener) {
		this.listener = listener;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public final void pause(boolean wait) {
		// Only a waiting or uploading record can pause; any other state makes this a no-op.
		if (task.result == UploadRecord.STATE_WAITING || task.result == UploadRecord.STATE_UPLOADING) {
			paused = true;
			// wait picks CANCELING, which resumeTasks restarts in either mode, over PAUSED, which
			// it restarts only when not waiting.
			task.result = wait ? UploadRecord.STATE_CANCELING : UploadRecord.STATE_PAUSED;
			task.errorText = "";
			manager.saveTask(task);

			// Before a URL exists the uploader transfer is paused; once one exists, cancelCloud
			// handles the cloud side.
			if (TextUtils.isEmpty(task.cloudFileUrl)) {
				uploader.pauseUpload(new File(task.localFilePath));
			} else {
				cancelCloud();
			}
			notifyPause();
		}
	}
	
	public boolean isDiscarded() {
		return discarded;
	}
	
	public final UploadListener getListener() {
		return listener;
	}
	
	public final void discard() {
		// The same gate as pause: in any other state nothing is changed and no onCancel fires.
		if (task.result == UploadRecord.STATE_WAITING || task.result == UploadRecord.STATE_UPLOADING) {
			discarded = true;
			task.result = UploadRecord.STATE_DELETING;
			task.errorText = "";
			manager.saveTask(task);

			if (TextUtils.isEmpty(task.cloudFileUrl)) {
				uploader.cancelUpload(new File(task.localFilePath));
			} else {
				deleteCloud();
			}
			notifyCancel();
		}
	}
	
	protected void publish() {
		// PublishTask does its work on a background thread through AsyncTask.
		new PublishTask(this).execute();
	}
	
	/**
	 * Empty here; subclasses may override cancelCloud and deleteCloud to act on a file that is
	 * already uploaded.
	 */
	protected void cancelCloud() {
	}
	
	protected void deleteCloud() {
    }
	
	protected void notifyStart() {
		if (listener != null) {
			listener.onStart(task);
		}
	}
	
	protected void notifyComplete() {
		if (listener != null) {
			listener.onComplete(task);
		}
	}
	
	protected void notifyPause() {
		if (listener != null) {
			listener.onPause(task);
		}
	}

	protected void notifyCancel() {
		if (listener != null) {
			listener.onCancel(task);
		}
	}
}
