/*
 * Runnable that uploads one recorded file on the manager's executor, resuming from the stream id,
 * length, server and URL saved in its record. UploadTaskListener receives the uploader's events,
 * updates the record, saves it through the content resolver, and forwards events to the dispatcher
 * unless the task was paused or cancelled. cancel and pause set flags, stop the uploader if it
 * exists and save the new status.
 */
package com.xiaomi.channel.common.network;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.account.XiaoMiJID;

import java.io.File;

class UploadTask implements Runnable{
	/**
	 * Read by run and by UploadTaskListener, where they stop saves and listener forwarding.
	 */
	boolean cancelled;
    /**
     * Number of manager callers sharing this task. The manager changes it, and stops the task when
     * it reaches zero.
     */
    public int refCount;
	boolean paused;
	private Context context;
	ProgressListener listener;
	FileUploader uploader;
	private UploadManager uploadManager;
	final UploadManager manager;
	UploadRecord record;

	public UploadTask(UploadManager manager, Context context, UploadManager uploadManager, UploadRecord record, ProgressListener progressListener) {
		this.manager = manager;
	    this.refCount = 0;
		this.uploadManager = uploadManager;
		this.record = record;
		this.context = context;
		this.listener = progressListener;
		uploader = null;
		cancelled = false;
        paused = false;
	}

	final void saveRecord() {
		ContentValues values = record.toContentValues();
		context.getContentResolver().update(uploadManager.getUri(), values, "source_file_path=?", new String[] {record.getSourceFilePath()});
	}

	public ProgressListener getListener() {
		return listener;
	}

    /**
     * Before run creates the uploader, this only sets the flag and saves STATUS_CANCELED; run then
     * returns at once.
     */
    public void cancel()
    {
    	cancelled = true;
    	if (uploader != null) {
    		uploader.pause();
    	}
    	record.setUploadResult(UploadRecord.STATUS_CANCELED);
    	saveRecord();
    }
    
    public void pause() {
        paused = true;
        if(uploader != null) {
            uploader.cancel();
        }
        record.setUploadResult(UploadRecord.STATUS_PAUSED);
        saveRecord();
    }

	@Override
	public void run(){
		// Covers a task that was stopped while it waited in the executor queue.
		if (paused || cancelled) {
			return;
		}
		// Signals onError to the dispatcher before the upload starts. The dispatcher posts it so
		// each listener's onError runs on the handler thread.
		listener.onError();
		File srcFile = new File(record.getSourceFilePath());
		final long totalLength = srcFile.length();
        this.uploader = new FileUploader(context, this.record.getUploadTarget());
        String userId = XiaoMiJID.getInstance(context).getUserId();
        String first = String.format(NetworkEndpoints.mmsUploadUrl, userId);
        String resume = String.format(NetworkEndpoints.mmsUploadMoreUrl, userId);

           // The saved stream id, uploaded length, hosting server and download URL let the
           // uploader continue from where the stored row left off rather than from byte zero.
           this.uploader.uploadWithResume(first, resume, srcFile, record.getSourceMimeType(), null,
                   new UploadTaskListener(this, totalLength), this.record.isCheckSha1(),
                   this.record.getUploadStreamId(),
        		   this.record.getUploadedLength(),
        		   this.record.getCloudHostingServer(),
        		   this.record.getDownloadUrl());
	}
}
