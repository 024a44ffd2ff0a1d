/*
 * Resumes authorization after the password dialog raised by OpenAppAuthTask. On success it reruns
 * OpenAppUtils.openAppAuthorized with the task's original arguments, which rechecks the cache and
 * may start a new task. On failure it does nothing.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.util.MLCommonUtils;

class AuthPasswordCallback implements MLCommonUtils.SetPasswordResult {
    final OpenAppAuthTask authTask;

    AuthPasswordCallback(OpenAppAuthTask authTask) {
        this.authTask = authTask;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            OpenAppUtils.openAppAuthorized(authTask.activity, authTask.ids,
                    authTask.gid, authTask.ctx, authTask.appId,
                    authTask.extraParams);
        }
    }
}
