/*
 * prepare fills the fields and load starts a UniversitySearchTask that receives this object and
 * reads them. prepare must therefore run before load, and calling prepare again changes what the
 * next load asks for.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * One page request of a school or company search: what to ask (url, query, type, offset) and
 * whom to tell; load() runs it in the background through UniversitySearchTask.
 */
class PageLoader {
    Context context;
    String url;
    String query;
    int offset;
    String type;
    SearchCallback callback;
    /** Request mode given by the caller; every search passes 1 */
    int mode;

    void prepare(Context context, String url, String query, int offset, String type,
            SearchCallback callback, int mode) {
        this.context = context;
        this.url = url;
        this.query = query;
        this.offset = offset;
        this.type = type;
        this.callback = callback;
        this.mode = mode;
    }

    @SuppressWarnings("unchecked")
    void load() {
        // Each call starts a new task; a task already running keeps the same PageLoader object, so
        // fields changed by prepare meanwhile are visible to it.
        AsyncTaskUtils.executeTask(new UniversitySearchTask(this));
    }
}
