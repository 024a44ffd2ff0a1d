/*
 * Callbacks for an upload record's lifecycle; onProgress carries a 0 to 100 percentage from
 * getProgress.
 */
package com.xiaomi.channel.common.upload;

public interface UploadListener {

	public void onStart(UploadRecord task);
	
	public void onProgress(UploadRecord task, int percentage);
	
	public void onComplete(UploadRecord task);
	
	public void onError(UploadRecord task);
	
	public void onPause(UploadRecord task);
	
	public void onCancel(UploadRecord task);
}
