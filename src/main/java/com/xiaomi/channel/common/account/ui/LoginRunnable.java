package com.xiaomi.channel.common.account.ui;

/**
 * Starts the login task, which must be created and executed on the UI thread.
 */
class LoginRunnable implements Runnable {
    final String accessToken;
    final AccessTokenTask task;

    LoginRunnable(AccessTokenTask task, String accessToken) {
        this.task = task;
        this.accessToken = accessToken;
    }

    @Override
    public void run() {
        // The same token is passed as both token and secret.
        new SinaLoginTask(this.task.activity, this.accessToken, this.accessToken).execute(new Void[0]);
    }
}
