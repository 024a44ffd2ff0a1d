/*
 * Callback base for SNS operations. Every hook has an empty body, so a subclass overrides only the
 * events it needs, such as flag results or unbinding.
 */
package com.xiaomi.channel.common.sns;

public abstract class SnsActionListener {

    protected void onBindingsLoaded(String userId, SnsBinding[] availables, SnsBinding[] bindeds) {

    }

    protected void onBound(String userId, String account) {

    }

    protected void onFlagsSet(String type, int flags) {

    }

    protected void onFlagsFailed(String type) {


    }

    protected void onUnbound(String type) {

    }
}
