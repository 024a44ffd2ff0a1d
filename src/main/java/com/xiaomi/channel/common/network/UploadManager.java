/*
 * Tracks the uploads of one manager key. Each file has a stored progress row reached through a
 * content URI, and at most one running UploadTask shared by reference count. addUpload creates or
 * resumes the row and queues a task on the executor, and callbacks reach listeners through an
 * UploadListenerDispatcher on the handler's thread. release and cancel drop references and stop
 * the task at zero; cancel also deletes the row.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
	private static final int MAX_THREADS = 3;

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that built the
	 * manager, and all listener callbacks run there.
	 */
	Handler handler;
	private Uri uri = null;
	private Context context;
	/**
	 * Running tasks keyed by absolute source file path, with at most one task per file.
	 */
	Map<String, UploadTask> tasks;
	private ExecutorService executor;
	private String managerKey;

	public UploadManager(Context context, Uri targetUri, String managerKey, boolean multiThread) {
		this.context = context.getApplicationContext();
		this.uri = targetUri;
		this.managerKey = managerKey;
		this.tasks = new LinkedHashMap<String, UploadTask>();
		// With multiThread, up to three uploads run at once; otherwise they run one after another.
		this.executor = Executors.newFixedThreadPool(multiThread ? MAX_THREADS : 1);
		this.handler = new Handler();
	}

	/**
	 * The task starts with a reference count of 1 for its first caller. It is put in the map
	 * before it is queued, so later calls for the same file find it.
	 */
	private void startUpload(UploadRecord record, String listenerKey, ProgressListener listener) {
	      UploadListenerDispatcher dispatcher = new UploadListenerDispatcher(this,
	                new File(record.getSourceFilePath()));
	        dispatcher.addListener(listenerKey, listener);
	        UploadTask task = new UploadTask(this, context, this, record, dispatcher);
	        task.refCount = 1;
	        tasks.put(record.getSourceFilePath(), task);
	        executor.execute(task);
	}
	
	final boolean deleteUploadRecord(File file) {
		int rowAffexted = context.getContentResolver().delete(
				uri,
				"source_file_path=? ",
				new String[] {
		        		file.getAbsolutePath()
				}
		);
		
		// Returns true only if exactly one row was removed; any other count is logged and returns
		// false.
		if (1 != rowAffexted) {
			MyLog.info("没有找到需要删除的task source_file_path = " + file.getAbsolutePath() + " managerKey = " + managerKey);
			return false;
		}
		return true;
	}

	public Uri getUri() {
		return uri;
	}
	
	public UploadTask getTask(File file) {
		String filePath = file.getAbsolutePath();
        if(tasks.containsKey(filePath)) {
            return tasks.get(filePath);
        }
        else {
            return null;
        }
    }
	
	public void addListener(File file, String listenerKey, ProgressListener progressListener) {
        UploadTask task = getTask(file);
        if(task != null) {
            UploadListenerDispatcher dispatcher = (UploadListenerDispatcher)task.getListener();
            dispatcher.addListener(listenerKey, progressListener);
        }
    }

	/**
	 * Handles three cases. A running task gains the listener and one more reference. A stored row
	 * without a task is resumed from its saved state. Otherwise a new row is inserted
	 * (forceOverwrite becomes keep-in-manager) and read back before starting, so the task gets the
	 * row as stored.
	 */
	public void addUpload(File file, String mimeType, boolean checkSHA1, String targetUrl, boolean forceOverwrite, String listenerKey, ProgressListener listener) {
		UploadTask task = getTask(file);
		if(task != null) {
            UploadListenerDispatcher dispatcher = (UploadListenerDispatcher) task.getListener();
            dispatcher.addListener(listenerKey, listener);
            task.refCount++;
        }
		//a record for this file exists
        else if (hasRecord(file)) {
            resumeUpload (file, listenerKey, listener);
		}
		//this file isn't in record
		else {
			UploadRecord record = new UploadRecord();
			record.setManagerKey(this.managerKey);
			record.setSourceFilePath(file.getAbsolutePath());
			record.setSourceMimeType(mimeType);
			record.setCheckSha1(checkSHA1);
			record.setUploadTarget(targetUrl);
			record.setKeepInManager(forceOverwrite);
			context.getContentResolver().insert(this.uri, record.toContentValues());
			startUpload(queryRecord(file), listenerKey, listener);
		}
	}

	public Context getContext() {
		return context;
	}

	public UploadRecord queryRecord(File file){
		UploadRecord ret = null;
		String filePath = file.getAbsolutePath();
		String[] args = { filePath };
		Cursor cursor = context.getContentResolver().query(
				this.uri,
				UploadRecord.COLUMNS,
				"source_file_path=?",
				args, null);
		// Moving to the first row lets fromCursor read it; an empty result stays unpositioned and
		// yields null.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		ret = UploadRecord.fromCursor(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
	
	public void resumeUpload(File file, String listenerKey, ProgressListener listener){
		if (!hasTask(file)) {
			UploadRecord record = queryRecord(file);
			if (record != null) {
				startUpload(record, listenerKey, listener);
			}
		}
	}

	public void clearAll(){
		// The keys are copied first because cancel removes entries from the map during the loop.
		ArrayList<String> filePaths = new ArrayList<String>();
		filePaths.addAll(this.tasks.keySet());
		for(String i : filePaths){
			cancel(new File(i));
		}
		// Afterwards every row under this manager key is deleted, including rows of tasks that
		// still hold other references. String.valueOf turns a null key into the text null.
		context.getContentResolver().delete(
				uri, 
				"manager_key = ?",
				new String[] { String.valueOf(this.managerKey) });
	}
	
	public boolean hasRecord(File file){
		return queryRecord(file) != null;
	}
	
	public void releaseAll() {
		ArrayList<String> filePaths = new ArrayList<String>();
		filePaths.addAll(this.tasks.keySet());
		for (String filePath : filePaths) {
			release(new File(filePath));
		}

	}
	
	public boolean isRecordWithoutTask(File file) {
		return hasRecord(file) && getTask(file) == null;
	}
	
	public boolean hasTask(File file) {
		return getTask(file) != null;
	}
	
    /**
     * Drops one reference. At zero, the listeners are cleared, the task is cancelled (which saves
     * STATUS_CANCELED) and removed from the map, and its row stays for a later resume.
     */
    public void release(File file) {
        UploadTask task = getTask(file);
        if (task != null) {
            task.refCount--;
            if (task.refCount == 0) {
                UploadListenerDispatcher dispatcher = (UploadListenerDispatcher)task.getListener();
                dispatcher.clearListeners();
                task.cancel();
                this.tasks.remove(file.getAbsolutePath());
            }
        }
    }
	
	/**
	 * Works like release, but the last reference pauses the task and then deletes its row. With no
	 * running task the row is deleted directly; while other references remain, nothing is deleted.
	 */
	public void cancel(File file) {
	    boolean needDeleteRecord = false;
	    UploadTask task = getTask(file);
		if (task != null) {
		    task.refCount--;
		    if(task.refCount == 0) {
		        UploadListenerDispatcher dispatcher = (UploadListenerDispatcher)task.getListener();
	            dispatcher.clearListeners();
		        task.pause();
		        this.tasks.remove(file.getAbsolutePath());
		        needDeleteRecord = true;
		    }
		}
		else {
		    needDeleteRecord = true;
		}
		if(needDeleteRecord && queryRecord(file) != null) {
		    deleteUploadRecord(file);
		}
	}
}
