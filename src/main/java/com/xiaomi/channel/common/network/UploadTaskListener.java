/*
 * Receives one upload's events from FileUploader, copies the uploader's state into the task's
 * record and saves it unless the task is paused. Each event except onError is then forwarded to
 * the task's dispatcher, and only while the task is neither paused nor cancelled.
 */
package com.xiaomi.channel.common.network;

class UploadTaskListener implements ProgressListener {
	final long totalLength;
    final UploadTask task;
    
    UploadTaskListener(UploadTask task, long totalLength) {
        this.task = task;
        this.totalLength = totalLength;
    }
    
    @Override
    public void onStart() {
    	// On success, the full file length is stored as the uploaded length.
    	task.record.setUploadedLength(totalLength);
		task.record.setDownloadUrl(task.uploader.getRealLink());
		task.record.setCloudResourceId(task.uploader.getResId());
		task.record.setUploadResult(UploadRecord.STATUS_SUCCESS);
		if(!task.paused){
			task.saveRecord();
		}
		if (!task.paused && !task.cancelled) {
			task.listener.onStart();
		}
    }

    @Override
    public void onProgress(long progress) {
        task.record.setUploadStreamId(task.uploader.getTmpId());
        task.record.setUploadedLength(progress);
        task.record.setCloudHostingServer(task.uploader.getHostingServer());
        task.record.setDownloadUrl(task.uploader.getDownUrl());
        task.record.setCloudResourceId(task.uploader.getResId());
        // The row is saved only when progress is an exact multiple of the uploader's block size;
        // with a block size of 4, progress 8 is saved and 9 is not. The listener is notified on
        // every call.
        task.record.setUploadResult(UploadRecord.STATUS_UPLOADING);
        //每提交一个block到数据库
        if(!task.paused && (progress % task.uploader.getBlockSize() == 0)) {
            task.saveRecord();
        }
        if (!task.paused && !task.cancelled) {
            task.listener.onProgress(progress);
        }
    }

    @Override
    public void onComplete() {
        task.record.setUploadResult(UploadRecord.STATUS_FAILED);
        if(!task.paused) {
            task.saveRecord();
        }
        if (!task.paused && !task.cancelled) {
            task.listener.onComplete();
        }
    }

    @Override
    public void onError() {
        // Puts the row back to STATUS_UPLOADING without notifying the dispatcher.
        task.record.setUploadResult(UploadRecord.STATUS_UPLOADING);
        if(!task.paused) {
            task.saveRecord();
        }
    }
}
