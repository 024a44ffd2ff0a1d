/*
 * Holds every upload record in memory, loaded once through loadTasks, and tracks their UploadTask
 * objects in an active map and a paused map keyed by record id. startTask builds a task through
 * createTask, gives it a TaskCallbackProxy and starts it. The proxy posts each event to the
 * handler, whose notifiers move tasks between the maps or drop finished records. Storage is left
 * to subclasses through the onTaskAdded, onTaskUpdated and onTaskRemoved hooks.
 */
package com.xiaomi.channel.common.upload;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Keeps the upload records and the tasks that upload them.
 *
 * @param <T> record type
 */
public abstract class UploadManager<T extends UploadRecord> {
	
	// Active records
	Map<Long, UploadTask<T>> activeTasks;
	
	// Paused records
	Map<Long, UploadTask<T>> pausedTasks;
	
	/**
	 * Made with the no-arg Handler constructor, so it binds to the constructing thread's Looper;
	 * every notifier runs there.
	 */
	Handler handler;
	// All records
	ArrayList<T> tasks;
	
	/**
	 * Fallback receiver for events whose proxy has no delegate.
	 */
	UploadListener listener;
	
	private Context context;
	
	public UploadManager(Context context) {
		// Only the application context is kept, so a short-lived caller context is not retained.
		this.context = context.getApplicationContext();
		activeTasks = new LinkedHashMap<Long, UploadTask<T>>();
		pausedTasks = new LinkedHashMap<Long, UploadTask<T>>();
		handler = new Handler();
		tasks = new ArrayList<T>();
		// loadTasks runs inside this constructor, before any subclass field initializers have run.
		tasks.addAll(loadTasks());
	}
	
    /**
     * Subclass hooks: loadTasks supplies the stored records, and createTask may return null, in
     * which case the record is not started. The three on* methods receive adds, updates and
     * removals.
     */
    protected abstract ArrayList<T> loadTasks();
        
    protected abstract UploadTask<T> createTask(T task);
    
    protected abstract void onTaskAdded(T task);
    
    protected abstract void onTaskUpdated(T task);
    
    protected abstract void onTaskRemoved(T task);

	public final void startTask(T task, UploadListener listener, boolean wait) {
		// Already active: only the callback target changes, and the upload keeps going.
		if (isRunning(task)) {
			((TaskCallbackProxy) findTask(task).getListener())
					.setDelegate(listener);
		} else {
			// Membership is by id, so a different object with a known id is not added twice.
			boolean inList = false;
			for (UploadRecord r : tasks) {
				if (r.id == task.id) {
					inList = true;
				}
			}
			if (!inList) {
				// New records go to the front, so the list runs newest first.
				tasks.add(0, task);
				onTaskAdded(task);
			}

			// A null task leaves the record listed but not started.
			UploadTask<T> t = createTask(task);
			if (t != null) {
				// Registered before start, so isRunning is already true while start fires its
				// first callbacks.
				activeTasks.put(task.id, t);
				// The resume path (wait with no listener) carries over the paused task's proxy, so
				// its delegate keeps getting events; the old paused task loses its listener.
				if (wait && listener == null) {
					UploadTask<T> pausedTask = pausedTasks.get(task.id);
					if (pausedTask != null) {
						t.setListener(pausedTask.getListener());
						pausedTask.setListener(null);
						pausedTasks.remove(task.id);
					}
				}

				// Every other case gets a fresh proxy bound to this record and the given listener.
				if (t.getListener() == null) {
					t.setListener(new TaskCallbackProxy(this, task, listener));
				}

				t.start(wait);
			}
		}
	}
	
    public final void cancelTask(T task, boolean wait){
    	// Cancelling here pauses the task: wait gives STATE_CANCELING, otherwise STATE_PAUSED.
    	// Records that are not in the active map are ignored.
    	if (isRunning(task)) {
    		UploadTask<T> t = findTask(task);
    		t.pause(wait);
    	}
	}
	
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}
	
    public final void resumeTasks(boolean wait) {
    	// Each t comes from tasks, so startTask finds it already listed and does not change the
    	// list during the loop.
    	for (T t : tasks) {
    		boolean start = false;
    		// With wait true, a CANCELING record restarts but a PAUSED one stays put; with wait
    		// false both restart. FAILED, UPLOADED, IDLE and DELETING records never restart here.
    		if (t.result == UploadRecord.STATE_WAITING || t.result == UploadRecord.STATE_UPLOADING) {
    			start = !isRunning(t);
    		} else if (wait) {
    			start = t.result == UploadRecord.STATE_CANCELING;
    		} else {
    			start = t.result == UploadRecord.STATE_CANCELING || t.result == UploadRecord.STATE_PAUSED;
    		}
    		if (start) {
    			startTask(t, null, wait);
    		}
    	}
    }
    
    public final ArrayList<T> getTasks() {
    	// Returns the manager's own list, not a copy.
    	return tasks;
    }
    
    public final void cancelAll(boolean wait){
		
		// Each record goes through cancelTask, so only active ones are paused.
		for (T task : tasks) {
			cancelTask(task, wait);
		}
	}
    
    public final boolean isRunning(T task) {
		// Paused tasks are not in the active map, so they count as not running.
		return findTask(task) != null;
	}
    
    public final void removeAllTasks() {
    	// removeTask changes the list, so walk over a copy
    	for (T task : new ArrayList<T>(tasks)) {
    		removeTask(task);
    	}
    }
    
    public final void saveTask(T task) {
    	try {
			// The unreachable throw keeps the JSONException catch legal, since nothing else in the
			// try declares that exception.
			if (false) {
				throw (JSONException) null;
			}
			// onBeforeSave runs first, so onTaskUpdated sees any fields it prepares.
			task.onBeforeSave();
			onTaskUpdated(task);
		} catch (JSONException e) {
			MyLog.error(e);
		}
    }
    
    public final void removeTask(T task) {
		// discard fires onCancel through the current listener before the listener is cleared;
		// after that, later uploader callbacks reach no proxy.
		if (isRunning(task)) {
			this.findTask(task).discard();
			this.findTask(task).setListener(null);
			activeTasks.remove(task.id);
		}
		// The record leaves the paused map and the list whether or not it was active.
		pausedTasks.remove(task.id);
		tasks.remove(task);
		onTaskRemoved(task);
	}
	
	public final UploadTask<T> findTask(T task) {
		// Looks only in the active map; a paused task gives null.
		if (activeTasks.containsKey(task.id)) {
			return activeTasks.get(task.id);
		} else {
			return null;
		}
	}
        
	/**
	 * Attaches a listener to a running or paused task.
	 *
	 * @param task
	 * @param listener
	 */
	public final void attachListener(T task, UploadListener listener) {
		// A paused task keeps its proxy, so a listener can be attached before it resumes.
		if (isRunning(task)) {
			((TaskCallbackProxy)findTask(task).getListener()).setDelegate(listener);
		} else if (pausedTasks.get(task.id) != null){
			((TaskCallbackProxy)pausedTasks.get(task.id).getListener()).setDelegate(listener);
		}
	}


	
	public final Context getContext() {
		return context;
	}


		
}
