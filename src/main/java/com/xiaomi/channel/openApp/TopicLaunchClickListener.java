/*
 * Starts the topic app's launcher activity by its explicit package and class name, passing the
 * current account's Mi id. The password is added only when the topic package is signed with the
 * same certificate as this app. That is checked through PackageManager.checkSignatures.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;

class TopicLaunchClickListener implements View.OnClickListener {
    final MiWorldOpenAppAdapter adapter;

    TopicLaunchClickListener(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClassName("com.xiaomi.topic", "com.xiaomi.topic.ui.TopicLauncherActivity");
        XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(adapter.activity);
        intent.putExtra("login_miid", account.getMiId());
        if (isSignedLikeThisApp("com.xiaomi.topic")) {
            intent.putExtra("login_password", account.getPassword());
        }
        adapter.activity.startActivity(intent);
    }

    /**
     * Returns true only for SIGNATURE_MATCH. Mismatched, unsigned or uninstalled packages give
     * other codes and so return false.
     */
    private boolean isSignedLikeThisApp(String packageName) {
        PackageManager pm = adapter.activity.getPackageManager();
        return pm.checkSignatures(adapter.activity.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
