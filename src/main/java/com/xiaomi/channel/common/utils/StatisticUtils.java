/*
 * Sends recorded statistic codes to one replaceable handler. Every static entry point ends in
 * onRecordStatistic on the current instance. The default instance does nothing, so statistics go
 * nowhere until a subclass is installed with setInstance.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;

import com.xiaomi.channel.common.data.AppGlobals;

public class StatisticUtils {

    protected static StatisticUtils instance = new StatisticUtils();

    public static StatisticUtils getInstance() {
        return instance;
    }

    /**
     * Uses the application object as the context.
     */
    public static void recordStatistic(int data) {
        recordStatistic(AppGlobals.getApplication(), data);
    }

    public static void recordStatistic(Context context, int data) {
        getInstance().onRecordStatistic(context, data);
    }


    public static void recordAction(Context context, int data) {
        recordStatistic(context, data);
    }

    public static void recordEvent(Context context, int data) {
        recordStatistic(context, data);
    }
    public static void setInstance(StatisticUtils instance) {
        StatisticUtils.instance = instance;
    }

    /**
     * The base body is empty. Only a subclass installed through setInstance gives recording any
     * effect.
     */
    protected void onRecordStatistic(Context context, int data) {

    }
}
