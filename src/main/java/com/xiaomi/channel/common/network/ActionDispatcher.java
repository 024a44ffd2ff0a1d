/*
 * Opens a single-choice dialog of report reasons read from resources. The chosen reason and the
 * sending both go through listeners that share the caller's ActionParams.
 */
package com.xiaomi.channel.common.network;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

/**
 * Starts a report: the user picks a reason from the report types, and confirming sends the
 * report with ReportTask.
 */
public class ActionDispatcher {

    public static void dispatch(Activity activity, ActionParams params) {
        // reportTypes[0] below needs this array to have at least one entry.
        String[] reportTypes = activity.getResources().getStringArray(ResourceIds.report_types);
        // the first reason is checked until the user picks another
        params.reportType = reportTypes[0];
        // Both listeners get the same params object. Cancel has no listener, so it only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(reportTypes, 0, new ReportTypeListener(params, reportTypes))
                .setPositiveButton(ResourceIds.ok, new ReportConfirmListener(activity, params))
                .setNegativeButton(ResourceIds.cancel, null)
                .show();
    }
}
