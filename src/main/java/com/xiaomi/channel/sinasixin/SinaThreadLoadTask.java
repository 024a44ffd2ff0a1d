/*
 * Reads all conversation threads in the background. Then, on the UI thread, it notifies the
 * manager's conversation listener if one is set and caches the list on the manager.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage;
import android.os.AsyncTask;


import java.util.List;

public class SinaThreadLoadTask extends AsyncTask<Void, Void, List<Conversation>> {
    final SinaSixinManager manager;

    public SinaThreadLoadTask(SinaSixinManager mgr) {
        this.manager = mgr;
    }

    @Override
    protected List<Conversation> doInBackground(Void... params) {
        List<Conversation> convs = WifiMessage.SinaThread.getAllThreads(manager.context);
        return convs;
    }

    @Override
    protected void onPostExecute(List<Conversation> lst) {
        if (manager.conversationListener != null) {
            manager.conversationListener.onThreadListLoaded(lst);
        }
        // The list is cached even when no listener is registered, and only after the listener has
        // run.
        manager.conversations = lst;
    }
}
