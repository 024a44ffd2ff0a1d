/*
 * Mutable holder with public fields and no checks. The strings start null and checkType starts at
 * 0 until a caller sets them, and one instance is passed around by reference.
 */
package com.xiaomi.channel.common.network;

/**
 * The fields of a report that ReportTask sends: what is reported (checkType, sourceId and the
 * media of the reported item), whom it concerns (defendant), and why (reportType, remark).
 * selectedValue holds the item picked in a choice dialog.
 */
public class ActionParams {
    public int checkType;
    public String sourceId;
    public String defendantId;
    public String defendantName;
    /**
     * ActionDispatcher.dispatch puts the first reason here before the dialog shows.
     */
    public String reportType;
    public String resId;
    public String audioUrl;
    public String picUrl;
    public String videoUrl;
    public String content;
    public String contextInfo;
    public String groupId;
    public String remark;
    public String selectedValue;
    // what the callers also know of the reported item, not sent with the report
    public String linkUrl;
    public String localPath;
    public String userId;
}
