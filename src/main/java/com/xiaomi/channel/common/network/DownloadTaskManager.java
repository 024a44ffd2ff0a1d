/*
 * Keeps a keyed set of download tasks, runs at most maxRunningTasks of them at once on their own
 * threads, and can mirror each task as a row in a content provider. taskMap holds every known task
 * by key, and taskList holds only queued or running tasks; the started flag separates queued from
 * running, and a task in taskMap but not in taskList is paused or was loaded from storage.
 * startTask and resumeTask take a free slot or leave the task queued, and finishTask, run when a
 * task ends, hands its slot to the next queued task or gives it back. Every state change happens
 * under one shared lock, and stored rows are matched by taskKey plus managerKey.
 */
package com.xiaomi.channel.common.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadTaskManager {

    /**
     * 任务管理者 初始化会从数据库加载上次的任务
     *
     * 可以加入任务 可以取消任务 可以提前完成任务
     */
    public static final int DEFAULT_MAX_RUNNING_TASKS = 3;

    private Context context;

    /**
     * The constructor replaces this value. With a value of 0 or less, startTask and resumeTask
     * never start a thread themselves.
     */
    private int maxRunningTasks = -1; // 最大可以运行的任务数

    /**
     * Counts slots in use, not live threads. It rises when startTask or resumeTask start a thread,
     * stays the same when finishTask passes a slot to a waiting task, and falls only when
     * finishTask finds no task waiting.
     */
    private int runningTaskCount = 0; // 当前正在运行的任务数

    /**
     * Guards taskMap, taskList, the started flags and runningTaskCount together. The synchronized
     * wrappers alone cannot keep the map, the list and the counter consistent with each other.
     */
    private Object lock = new Object(); // 监视器锁

    /**
     * Set only in the constructor, and only when managerKey is non-empty.
     */
    boolean persistEnabled = false;     // 是否开启持久化

    private String managerKey; // 唯一的任务管理者Key

    /**
     * map lock 保证 taskMap 和 taskList的同步
     */
    private Map<String, DownloadTask> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>()); // 所有的任务

    /**
     * Order matters here: startNextWaitingTask starts the first task in this list whose started
     * flag is false. Tasks are therefore served in the order they were added or resumed.
     */
    private List<DownloadTask> taskList = Collections.synchronizedList(new ArrayList<DownloadTask>()); // 运行中和等待中的任务

    // 初始化路径 默认为null
    private Uri dbUri = null;

    /**
     * 初始化 runManager并加载上次的任务
     */
    public DownloadTaskManager(Context context, int maxRunningTasks, String managerKey, Uri uri) {
        this.context = context;
        this.maxRunningTasks = maxRunningTasks;
        this.managerKey = managerKey;
        // A null or empty managerKey turns persistence off, so the constructor reads nothing from
        // storage.
        if (!TextUtils.isEmpty(managerKey)) {
            persistEnabled = true;
        }
        this.dbUri = uri;
        Cursor cursor = null;

        try {
            if (persistEnabled) {
                cursor = context.getContentResolver().query(uri, null, "managerKey = ?", new String[]{managerKey}, null);
                // Loaded tasks go into taskMap only, not into taskList. They therefore count as
                // neither waiting nor running until resumeTask or startTask is called for their
                // key. A later row with the same taskKey replaces an earlier one in the map.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        DownloadTask task = DownloadTask.fromCursor(this, context, cursor);
                        taskMap.put(task.taskKey, task);
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLiteException e) {
            // A database error is only logged. The manager then starts with whatever tasks were
            // read before the error.
            MyLog.a(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public DownloadTaskManager(Context context, String managerKey, Uri dbUri) {
        // Uses the default limit of 3 concurrent tasks.
        this(context, DEFAULT_MAX_RUNNING_TASKS, managerKey, dbUri);
    }

    // 正在运行的任务结束
    void finishTask(DownloadTask task) {
        synchronized (lock) {
            // The task must leave the list before startNextWaitingTask runs below. Once started is
            // cleared, that method would otherwise pick this same task again.
            taskList.remove(task);
            task.clearListeners();
            // finished is set by cancelTask; a cancelled task leaves the manager and its row is
            // deleted, whatever its result code, unless a newer task already took its key.
            if (task.finished == true) {
                if (taskMap.get(task.taskKey) == task) {
                    taskMap.remove(task.taskKey);
                    if (persistEnabled) {
                        deleteTask(context, task);
                    }
                }

            } else {
                // Clearing started lets a later resumeTask re-queue the task, since it is no
                // longer seen as running.
                task.started = false;

                // 更新 长度和任务状态码
                if (task.resultCodes[1] == 1
                        || task.resultCodes[1] == 2) {

                    // 更新数据库
                    if (persistEnabled) {
                        // Codes 1 and 2 at index 1 keep the task in taskMap and refresh its row,
                        // so it can be resumed. Any value other than 1, 2 or 3 changes neither the
                        // map nor the row.
                        updateTask(context, task);
                    }
                } else if (task.resultCodes[1] == 3) {
                    if (task.keepInManager) {
                        // 保留在管理者中 更新数据库
                        if (persistEnabled) {
                            updateTask(context, task);
                        }
                    } else {
                        // With keepInManager false, a code-3 task is dropped, so hasTask turns
                        // false and getTask returns null for its key.
                        taskMap.remove(task.taskKey);
                        if (persistEnabled) {
                            // 数据库同步
                            MyLog.c("delete from database key = " + task.taskKey);
                            deleteTask(context, task);
                        }
                    }
                }
            }

            // 顺便尝试运行下一个任务，如果没有下一个任务，就运行数目减1
            if (!startNextWaitingTask()) {
                // Example: with limit 3, three tasks running and one waiting, the ending task's
                // slot goes to the waiting one and the count stays 3. With none waiting, the count
                // drops to 2.
                runningTaskCount--;
            }
        }
    }

    /**
     * Writes every task column as a new row and reports success as a non-null Uri from the insert.
     * The fallbackHosts column is written only by updateTask.
     */
    private boolean insertTask(Context context, DownloadTask task) {
        boolean ret = true;
        ContentValues values = new ContentValues();
        values.put("managerKey", task.manager.managerKey);
        values.put("isKeepInManager", task.keepInManager ? 1 : 0);
        values.put("startTime", task.startTime);
        values.put("endTime", task.endTime);
        values.put("totalLength", task.stats.totalLength);
        values.put("usedLength", task.stats.downloadedLength);
        values.put("responseCode", task.stats.responseCode);
        values.put("taskKey", task.taskKey);
        values.put("urlStr", task.urlStr);
        values.put("outputFilePath", task.outputFile.getAbsolutePath());
        values.put("checkCancel", task.checkCancel ? 1 : 0);
        values.put("append", task.append ? 1 : 0);
        if (task.resultCodes != null && task.resultCodes.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int res : task.resultCodes) {
                sb.append(res).append(",");
            }
            // Result codes are joined with commas and the last comma is removed, so {2, 1} becomes
            // "2,1".
            sb.deleteCharAt(sb.length() - 1);
            values.put("result", sb.toString());
        }
        Uri res = context.getContentResolver().insert(dbUri, values);
        ret = !(res == null);
        return ret;
    }

    /**
     * Rewrites all columns of the row matched by taskKey and managerKey. It returns true only when
     * exactly one row changed; zero or several changed rows are logged and return false.
     */
    final boolean updateTask(Context context, DownloadTask task) {
        boolean ret = true;
        ContentValues values = new ContentValues();
        values.put("managerKey", task.manager.managerKey);
        values.put("isKeepInManager", task.keepInManager ? 1 : 0);
        values.put("startTime", task.startTime);
        values.put("endTime", task.endTime);
        values.put("totalLength", task.stats.totalLength);
        values.put("usedLength", task.stats.downloadedLength);
        values.put("responseCode", task.stats.responseCode);
        values.put("taskKey", task.taskKey);
        values.put("urlStr", task.urlStr);
        values.put("outputFilePath", task.outputFile.getAbsolutePath());
        values.put("checkCancel", task.checkCancel ? 1 : 0);
        values.put("append", task.append ? 1 : 0);
        if (task.resultCodes != null && task.resultCodes.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int res : task.resultCodes) {
                sb.append(res).append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            values.put("result", sb.toString());
        }
        if (task.fallbackHosts != null && task.fallbackHosts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<String> hosts = task.fallbackHosts.keySet();
            for (String host : hosts) {
                // Each host becomes host#value followed by a comma, and the last comma is kept
                // here, so {"h": 80} becomes "h#80,".
                sb.append(host).append("#").append(task.fallbackHosts.get(host)).append(",");
            }
            values.put("fallbackHosts", sb.toString());
        }
        int count = context.getContentResolver().update(dbUri, values,
                "taskKey=? AND managerKey=? ",
                new String[]{task.taskKey, task.manager.managerKey}
        );
        if (count == 1) {

        } else if (count == 0) {
            MyLog.c("没有找到需要更新的task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        } else {
            MyLog.a("更新的行数为 + " + count + " task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        }

        return ret;
    }

    /**
     * Writes only usedLength from stats.downloadedLength. It matches rows and judges success the
     * same way as updateTask.
     */
    final boolean updateUsedLength(Context context, DownloadTask task) {
        boolean ret = true;
        ContentValues values = new ContentValues();
        values.put("usedLength", task.stats.downloadedLength);
        int count = context.getContentResolver().update(dbUri, values,
                "taskKey=? AND managerKey=? ",
                new String[]{task.taskKey, task.manager.managerKey}
        );
        if (count == 1) {

        } else if (count == 0) {
            MyLog.c("没有找到需要更新的task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        } else {
            MyLog.a("更新的行数为 " + count + " task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        }

        return ret;
    }

    /**
     * 必须是manager是创建或者已经从数据库加载下来的
     */
    private boolean deleteTask(Context context, DownloadTask task) {
        boolean ret = true;
        // Removes the row matched by taskKey and managerKey. A missing row is logged and returns
        // false; the in-memory collections are not touched here.
        int count = context.getContentResolver().delete(dbUri,
                "taskKey=? AND managerKey=? ",
                new String[]{task.taskKey, task.manager.managerKey}
        );
        if (count == 1) {
        } else if (count == 0) {
            MyLog.c("没有找到需要删除的task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        } else {
            MyLog.a("删除的行数为 + " + count + "task taskKey = " + task.taskKey + " managerKey = " + task.manager.managerKey);
            ret = false;
        }
        return ret;
    }


    /**
     * 将一个等待中的任务设置运行
     *
     * @return 是否有等待中的任务
     */
    private boolean startNextWaitingTask() {
        synchronized (lock) {
            // In this manager "started == true" means the task's thread has been started and
            // "false" means it is still queued, so this picks the first queued task in list order
            // and marks it started.
            for (DownloadTask task : taskList) {
                // 有一个还在等待中，就打开运行
                if (!task.started) {
                    MyLog.c("MES the waiting task is " + task.outputFile.toString());
                    task.started = true;
                    // The running count is left alone here. The caller keeps it unchanged because
                    // the slot passes from the ending task to this one.
                    new Thread(task).start();
                    return true;
                }
            }
            // 已经没有等待中的了
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    public void startTask(String taskKey, String url, String outputFile, TransferListener progressListener) {
        // Uses these defaults: keep in manager, checkCancel on, no append, no fallback hosts and
        // no state listener.
        startTask(taskKey, url, outputFile, progressListener, true, true, false);
    }

    /**
     * 更新任务列表
     */
    public void startTask(String taskKey, String url, String outputFile,
                          TransferListener progressListener, boolean keepInManager, boolean checkCancel, boolean append) {
        startTask(taskKey, url, outputFile, progressListener, keepInManager, checkCancel, append,
                null);
    }

    public void startTask(String taskKey, String url, String outputFile,
                          TransferListener progressListener, boolean keepInManager, boolean checkCancel, boolean append, Map<String, Integer> fallbackHosts) {
        startTask(taskKey, url, outputFile, progressListener, keepInManager, checkCancel, append,
                fallbackHosts, null);
    }

    public void startTask(String taskKey, String url, String outputFile,
                          TransferListener progressListener, boolean keepInManager, boolean checkCancel, boolean append, Map<String, Integer> fallbackHosts, NetworkCallback stateListener) {
        synchronized (lock) {
            // 已经在运行中的任务，直接返回
            if (isWaiting(taskKey) || isRunning(taskKey)) {
                // Calling again for a queued or running key does nothing, even when url or
                // outputFile differ.
                return;
            } else if (hasTask(taskKey)) {  // 已存在但不在运行的任务
                // 如果是回复 使用resumeTask
                if (isRunning(taskKey)) return;
                DownloadTask oldTask = taskMap.get(taskKey);
                // A known but inactive key is replaced. cancelTask removes a never-started old
                // task and its row at once.
                cancelTask(taskKey);
                // A started old task keeps its map entry after cancelTask, so its row is deleted
                // here. The new task then takes the key in taskMap. When the old task ends,
                // finishTask sees that the map no longer holds it and skips removing the key.
                if (oldTask.started && persistEnabled) {
                    deleteTask(context, oldTask);
                }
            }
            File file = new File(outputFile);
            File parent = file.getParentFile();
            // Missing parent directories are created before the task is built.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            DownloadTask task = new DownloadTask(this, context, taskKey, url, file, progressListener, checkCancel,
                    append, keepInManager, fallbackHosts, stateListener);
            taskMap.put(taskKey, task);
            taskList.add(task);
            if (persistEnabled) {
                // 加入数据库
                insertTask(context, task);
            }
            // Example: with limit 3 and a count of 2, the task starts now and the count becomes 3.
            // At a count of 3, it stays queued in taskList until finishTask hands it a slot.
            if (runningTaskCount < maxRunningTasks) {
                runningTaskCount++;
                new Thread(task).start();
            }
        }
    }

    public boolean hasTask(String taskKey) {
        // Also true for paused tasks, tasks loaded from storage, and cancelled tasks whose thread
        // has not yet reached finishTask.
        return taskMap.containsKey(taskKey);
    }

    // 该接口只创建一个Multi进度监听器在Task中 对外可实现多个进度监听
    public boolean addProgressListener(String taskKey, TransferListener progressListener) {
        // Uses the same key under which the three-argument overload stores an existing plain
        // listener when it wraps it.
        return addProgressListener(taskKey, "default_progress_key", progressListener);
    }

    public boolean setStateListener(String taskKey, NetworkCallback stateListener) {
        synchronized (lock) {
            if (taskMap.containsKey(taskKey)) {
                // Replaces any earlier completion listener. A false result means no task has that
                // key.
                taskMap.get(taskKey).completionListener = stateListener;
                return true;
            }
        }
        return false;
    }

    /**
     * 自动创建监听器
     *
     * @param taskKey          任务
     * @param listenerKey      监听器Key
     * @param progressListener 监听器
     * @return 任务是否存在
     */
    public boolean addProgressListener(String taskKey, String listenerKey, TransferListener progressListener) {
        synchronized (lock) {
            if (taskMap.containsKey(taskKey)) {
                TransferListener listener = taskMap.get(taskKey).progressListener;
                // 将以前的listener保存到Multi中 并对后来的listener进行加载
                if (listener == null || !(listener instanceof ListenerBroadcaster)) {
                    ListenerBroadcaster multiListener = new ListenerBroadcaster();
                    if (listener != null) multiListener.addListener("default_progress_key", listener);
                    // 重新设定
                    taskMap.get(taskKey).progressListener = multiListener;
                    listener = multiListener;
                }
                // 转型后加载 是MultiListener
                ((ListenerBroadcaster) listener).addListener(listenerKey, progressListener);
                return true;
            }
        }
        return false;
    }

    /**
     * 获得所有任务
     */
    public Collection<DownloadTask> getAllTasks() {
        // Returns a live view that also reflects later changes. Under the
        // Collections.synchronizedMap contract, iterating it requires synchronizing on the map.
        return taskMap.values();
    }

    public boolean isWaiting(String taskKey) {
        synchronized (lock) {
            // isWaiting and isRunning differ only in the started flag. Both also require the task
            // to be in taskList, so a paused or loaded task is neither.
            return taskMap.containsKey(taskKey) && taskList.contains(taskMap.get(taskKey)) && taskMap.get(taskKey).started == false;
        }
    }

    public Collection<DownloadTask> getTaskList() {
        // Returns the live synchronized list, not a copy.
        return taskList;
    }

    public boolean isRunning(String taskKey) {
        synchronized (lock) {
            // 任务在列表中 且已经开始运行
            return taskMap.containsKey(taskKey) && taskList.contains(taskMap.get(taskKey)) && taskMap.get(taskKey).started == true;
        }
    }

    public void cancelAll() {
        synchronized (lock) {
            ArrayList<String> taskList = new ArrayList<String>();
            // Keys are copied first because cancelTask removes unstarted tasks from taskMap.
            // Removing them during a loop over the key set itself would break the iteration.
            taskList.addAll(taskMap.keySet());
            for (String key : taskList) {
                cancelTask(key);
            }
        }
    }

    /**
     * A task the manager knows but that neither runs nor waits: paused, or left from an earlier
     * run.
     */
    public boolean isCancelled(String taskKey) {
        synchronized (lock) {
            return hasTask(taskKey) && !isRunning(taskKey) && !isWaiting(taskKey);
        }
    }

    public boolean isActive(String taskKey) {
        // Each check takes the lock separately, so the state can change between the two calls.
        return isRunning(taskKey) || isWaiting(taskKey);
    }

    public void stopAll() {
        synchronized (lock) {
            // Ids are copied first because pauseTask removes each task from taskList during the
            // loop.
            List<String> ids = new ArrayList<String>(taskList.size());
            for (DownloadTask task : taskList) {
                ids.add(task.taskKey);
            }
            for (String id : ids) {
                pauseTask(id);
            }
        }
    }

    public boolean isComplete(String taskKey) {
        synchronized (lock) {
            if (!hasTask(taskKey)) {
                return false;
            } else {
                DownloadTask task = taskMap.get(taskKey);
                // Example: 1024 of 1024 bytes counts as complete. 0 of 0 does not, because the
                // downloaded length must be positive.
                if (task.stats.downloadedLength > 0 && task.stats.downloadedLength == task.stats.totalLength) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 根据taskKey得到任务
     */
    public DownloadTask getTask(String taskKey) {
        synchronized (lock) {
            // Returns null when no task has the key.
            return taskMap.containsKey(taskKey) ? taskMap.get(taskKey) : null;
        }
    }

    /**
     * 得到已下载长度
     *
     * @return 没有任务返回-1
     */
    public long getDownloadedLength(String taskKey) {
        synchronized (lock) {
            // -1 separates a missing task from a task with 0 bytes downloaded.
            return taskMap.containsKey(taskKey) ? taskMap.get(taskKey).stats.downloadedLength : -1;
        }
    }

    public long getTotalLength(String taskKey) {
        synchronized (lock) {
            return taskMap.containsKey(taskKey) ? taskMap.get(taskKey).stats.totalLength : -1;
        }
    }

    /**
     * 暂停下载任务
     */
    public boolean pauseTask(String taskKey) {
        synchronized (lock) {
            // Only queued or running tasks can be paused.
            if (!hasTask(taskKey) || (!isRunning(taskKey) && !isWaiting(taskKey))) {
                MyLog.c("不存在的taskKey 或者 没有在下载 taskKey = " + taskKey);
                return false;
            }
            DownloadTask task = taskMap.get(taskKey);
            if (task.progressListener != null) {
                // The listener is called through onStart2 before all listeners are cleared. A
                // resumed task therefore needs listeners added again.
                task.progressListener.onStart2();
                task.clearListeners();
            }
            // Only the queue entry is removed. The task stays in taskMap, started keeps its value
            // and runningTaskCount is unchanged, so a running task's slot comes back only through
            // finishTask.
            taskList.remove(task);  // 从工作队列中移除
            return true;
        }
    }


    /**
     * 用户重新 回复下载任务
     */
    public boolean resumeTask(String taskKey) {
        synchronized (lock) {
            // Only tasks that are known and neither queued nor running can be resumed, such as
            // paused or loaded ones.
            if (!hasTask(taskKey) || isRunning(taskKey) || isWaiting(taskKey)) {
                return false;
            }
            DownloadTask task = taskMap.get(taskKey);

            // 任务可能已做了多次触发 每次触发result都记录 但是每次恢复都要更新任务状态
            if (task.resultCodes != null && task.resultCodes.length >= 2) {
                // Index 1 is the code that finishTask branches on. It is reset to 0 and the row
                // rewritten before the task re-enters the queue.
                task.resultCodes[1] = 0;    // 更改状态码
                updateTask(context, task);
            }
            // The task goes to the end of taskList. When no slot is free, it runs after the tasks
            // already waiting.
            taskList.add(task);
            // The lock is already held, and Java monitors are reentrant, so this inner block adds
            // no extra exclusion.
            synchronized (lock) {
                if (runningTaskCount < maxRunningTasks) {
                    runningTaskCount++;
                    new Thread(task).start();
                }
            }
            return true;
        }
    }

    /**
     * 取消下载
     */
    public boolean cancelTask(String taskKey) {
        synchronized (lock) {
            if (hasTask(taskKey)) {
                DownloadTask task = taskMap.get(taskKey);
                // A started task keeps its map entry and row here. finishTask removes both once it
                // sees finished, unless a newer task has taken the key.
                if (task.started) {             // 如果在执行中 设置finished标志，运行完由finishTask移除
                    task.clearListeners();
                    taskList.remove(task);
                    task.finished = true;
                } else {                        // 如果没有在执行 直接移除
                    // 停止任务 从任务队列中和缓冲map中移除
                    task.clearListeners();
                    // A task not marked started is dropped from both collections and its row is
                    // deleted at once.
                    task.finished = true;
                    taskList.remove(task);
                    taskMap.remove(taskKey);
                    // 从数据库中移除任务
                    if (persistEnabled) {
                        deleteTask(context, task);
                    }
                }
                return true;
            } else {
                MyLog.c("不存在的taskKey taskKey = " + taskKey);
                return false;
            }
        }

    }

}
