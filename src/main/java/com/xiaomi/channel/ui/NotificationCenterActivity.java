/*
 * Runs the notification center screen and the server calls behind it, listing, counting, marking
 * read and deleting notifications and answering friend requests, over the notify API and the
 * friend URLs. A pull-down refresh, a page-load task and on-demand paging fill the shared static
 * list notificationItems, which the adapter, the context menu and click handling all index into;
 * network results are also written to the local notification provider. Static state (instance,
 * resumed, newNotificationCount, countListeners) lets background code decide between posting a
 * system notification while the screen is hidden and showing the in-list header while it is
 * resumed. onCreate must run before the dialogs or scroll paging, since it loads the string arrays
 * and builds the adapter and footer.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.WebShareActivity;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.NotificationUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.providers.NotificationMessageProvider;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.ui.bigGroup.MucComposeMessageActivity;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.CheckBox;
import android.widget.TextView;
import com.loopj.android.image.SmartImageView;
import java.io.Serializable;

public class NotificationCenterActivity extends ListActivity implements AbsListView.OnScrollListener {
    public static final int PAGE_SIZE = 20;
    public static final int SMALL_PAGE_SIZE = 8;
    public static final int LARGE_PAGE_SIZE = 12;
    /**
     * fetchNotifications repeats this list as a literal, while fetchUnreadCount and
     * deleteAllNotifications use the constant, so a change to the types must be made in both
     * places.
     */
    private static final String NOTIFY_TYPES = "1,1100,1101,1102,1103,1104,1105,1106,1107";
    private static final int RESULT_NONE = 0;
    private static final int DISPLAY_NONE = 0;
    /**
     * These codes match the plain integers returned by sendFriendRequest and addFriendAction,
     * which return literals rather than these constants, so both sides must stay in step.
     */
    private static final int ACTION_RESULT_FAILED = 0;
    private static final int ACTION_RESULT_SUCCESS = 1;
    private static final int ACTION_RESULT_TOO_MANY_FRIENDS = 2;
    private static final int ACTION_RESULT_USER_NOT_FOUND = 3;
    private static final int ACTION_RESULT_CANNOT_ADD_SELF = 4;
    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    /**
     * Shared by every caller in the process: set only for positive counts, zeroed by
     * resetNewNotificationCount, persisted under last_new_notification_count, and read by onResume
     * to decide whether to start a refresh.
     */
    private static int newNotificationCount = 0;
    /**
     * True between onResume and onPause; setNewNotificationCount reads it to choose between a
     * system notification and the in-list header.
     */
    private static boolean resumed = false;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no notification center
     * exists.
     */
    static NotificationCenterActivity instance = null;
    private static List<NewNotificationCountChangeListener> countListeners = new ArrayList<NewNotificationCountChangeListener>();
    /**
     * Backs the list: the adapter rows, context-menu positions (after subtracting header rows) and
     * handleBuddyChanged all use it. Being static, it outlives a single activity and is cleared
     * only in onDestroy.
     */
    public static ArrayList<NotificationMessageItemData> notificationItems = new ArrayList<NotificationMessageItemData>();
    private View footerView;
    View noContentArea;
    View loadingArea;
    View newNotificationsTip;
    private ImageView backButton;
    private ImageView operationButton;
    String[] operationItems;
    String[] choiceNames;
    String[] choiceValues;
    NotificationListAdapter adapter;
    /**
     * Reloaded from preferences in every onResume and compared with the sync manager's
     * notification-center time to decide on an automatic refresh.
     */
    public long lastUpdateTime = 0L;
    public long pendingTime = 0L;
    /**
     * Set by onScroll and read by onScrollStateChanged; it is true when the last visible position
     * reaches the total, which counts the footer.
     */
    private boolean atBottom = false;
    /**
     * Together with hasMore, these guard onScrollStateChanged so a new page is requested only when
     * none is in flight and more may exist.
     */
    boolean loading = false;
    boolean hasMore = true;
    private BuddyCache.BuddyDataChangeListener buddyChangeListener = new NotificationCenterBuddyChangeListener(this);
    /**
     * True while the list is in fling state; pending avatar loads are held back during a fling and
     * flushed as soon as the state changes to anything else.
     */
    boolean flinging = false;
    com.loopj.android.image.PendingImageLoader imageLoader;

    /**
     * Returns the first index whose entry equals value, or 0 when none does, so an unknown stored
     * preference preselects the first choice. Example: value "b" in {"a","b"} gives 1; value "z"
     * gives 0. A null entry in values would throw.
     */
    static int indexOf(String value, String[] values) {
        for(int index = 0; index < values.length; ++index) {
            if(values[index].equals(value)) {
                return index;
            }
        }

        return 0;
    }

    public NotificationCenterActivity() {
        this.imageLoader = new com.loopj.android.image.PendingImageLoader();
    }

    /**
     * Asks the provider for a single row by passing "id DESC limit 1" as the sort order, so the
     * highest local id comes back. Returns 0 when the cursor is null or empty; that 0 is then sent
     * as msgId by fetchUnreadCount and deleteAllNotifications.
     */
    public static long getLatestMessageId(Context context) {
        Cursor cursor = context.getContentResolver().query(NotificationMessageProvider.CONTENT_URI, null, null, null, "id DESC limit 1");
        long latestId = 0L;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                latestId = cursor.getLong(cursor.getColumnIndex("id"));
            }

            cursor.close();
        }

        return latestId;
    }

    /**
     * Pages backwards from idEnd with idstart fixed at 0. Returns null for an empty response, a
     * non-zero code or any caught exception, so callers must tell null (failure) apart from an
     * empty list. When clearOld is set, local rows are deleted before the new page is inserted,
     * which a refresh needs; paging appends without deleting.
     */
    public static ArrayList<NotificationMessageItemData> fetchNotifications(long idEnd, int limit, Context context, boolean isAll, boolean clearOld) {
        ArrayList result = null;
        ArrayList emptyResult = new ArrayList();
        ArrayList params = new ArrayList();
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        params.add(new BasicNameValuePair("types", "1,1100,1101,1102,1103,1104,1105,1106,1107"));
        params.add(new BasicNameValuePair("idstart", String.valueOf(0)));
        params.add(new BasicNameValuePair("idend", String.valueOf(idEnd)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("isall", String.valueOf(isAll)));
        params.add(new BasicNameValuePair("uuid", uuid));
        String url = String.format("http://" + NetworkEndpoints.apiHost + "/notify/v3/user/%s/list", new Object[]{uuid});

        try {
            String response = HttpRequestHelper.doGet(Uri.parse(url), params, context);
            if(!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if(json.getInt("code") == 0) {
                    JSONArray list = json.getJSONObject("data").getJSONArray("list");
                    if(list != null) {
                        if(clearOld) {
                            clearOldMessages(context);
                            WifiMessage.NotificationMessage.insertMessages(list, context);
                        } else {
                            WifiMessage.NotificationMessage.insertMessages(list, context);
                        }

                        // Items are parsed from the same array just stored, so the returned list
                        // and the provider hold the same messages.
                        result = parseItems(list, context);
                    } else {
                        result = emptyResult;
                    }
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return result;
    }

    /**
     * Every field read here is mandatory: a missing id, create_time, msg_type, status, resource or
     * msg_data throws JSONException, which aborts the whole page. msg_data is passed on as text
     * and parsed again by the item constructor.
     */
    public static ArrayList<NotificationMessageItemData> parseItems(JSONArray array, Context context) throws JSONException {
        ArrayList items = new ArrayList();
        if(array != null) {
            for(int index = 0; index < array.length(); ++index) {
                JSONObject item = array.getJSONObject(index);
                long id = item.getLong("id");
                long createTime = item.getLong("create_time");
                int msgType = item.getInt("msg_type");
                int status = item.getInt("status");
                String resource = item.getString("resource");
                JSONObject msgData = item.getJSONObject("msg_data");
                items.add(new NotificationMessageItemData(createTime, msgType, id, status, resource, msgData.toString()));
            }
        }

        return items;
    }

    /**
     * Counts of 0 or less are ignored; use resetNewNotificationCount to clear. If neither this
     * screen nor the batch handle screen is in front, a system notification is posted and
     * listeners are told; otherwise only the header runnable is posted to the main thread and
     * listeners are not called.
     */
    public static void setNewNotificationCount(int count) {
        if(count > 0) {
            newNotificationCount = count;
            MLPreferenceUtils.putInt2(AppGlobals.getApplication(), "last_new_notification_count", newNotificationCount);
            if(!resumed && !NotificationCenterBatchHandleActivity.isInForeground()) {
                showNotification(AppGlobals.getApplication(), count);
                notifyCountListeners();
            } else {
                CommonApplication.getMainHandler().post(new ShowHeaderRunnable());
            }
        }

    }

    /**
     * The preference holds two flag bits: bit 1 and bit 2 become the two booleans passed to
     * NotificationUtils. Example: flags 3 gives true, true; flags 2 gives false, true; flags 0
     * posts nothing. Tapping opens XMTabActivity with extra_open_notification_center set.
     */
    public static void showNotification(Context context, int count) {
        int flags = MLPreferenceUtils.getNewNotificationFlags(context);
        if(flags != 0) {
            boolean firstFlag = (flags & 1) > 0;
            boolean secondFlag = (flags & 2) > 0;
            Intent intent = new Intent(context, XMTabActivity.class);
            intent.putExtra("extra_open_notification_center", true);
            NotificationUtils.showNotification(intent, context, null, context.getString(R.string.notification_center_notify_title), context.getString(R.string.notification_center_new_message_tip_title, new Object[]{Integer.valueOf(count)}), firstFlag, secondFlag, -1, 1, 1);
        }

    }

    /**
     * Listeners are kept in a static list with no duplicate check; adding one twice means it is
     * called twice, and a listener must be removed with removeCountListener or it stays
     * referenced.
     */
    public static void addCountListener(NewNotificationCountChangeListener listener) {
        countListeners.add(listener);
    }

    public static void openWallItem(WallUtils$WallItemData data, Context context) {
        Intent intent = new Intent(context, WallDetailActivity.class);
        intent.putExtra("ext_ori_itm", data);
        intent.putExtra("extra_from", 0);
        context.startActivity(intent);
    }

    /**
     * Matches by prefix: an item qualifies when its msgType is 1107 and userId starts with its
     * first user's uuid. Each match is set to status 3 both in memory and in the provider, then
     * the adapter refresh is posted to the UI thread, since this can run off it.
     */
    void handleBuddyChanged(String userId) {
        Iterator<NotificationMessageItemData> iterator = notificationItems.iterator();

        while(iterator.hasNext()) {
            NotificationMessageItemData item = iterator.next();
            if(item.msgType == 1107 && userId.startsWith(item.users.get(0).uuid)) {
                item.status = 3;
                WifiMessage.NotificationMessage.updateStatus(String.valueOf(item.id), 3, this);
            }
        }

        this.runOnUiThread(new NotificationCenterRefreshAdapterRunnable(this));
    }

    public static boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Succeeds only when the server replies with code 0; an empty reply or any caught exception
     * gives false.
     */
    public static boolean markMessageRead(long messageId, Context context) {
        boolean success = false;
        ArrayList params = new ArrayList();
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        params.add(new BasicNameValuePair("msgid", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("uuid", uuid));
        String url = "http://" + NetworkEndpoints.apiHost + "/notify/v3/user/" + uuid + "/msg/" + messageId;

        try {
            String response = HttpRequestHelper.doPost(context, url, params);
            if(!TextUtils.isEmpty(response) && (new JSONObject(response)).getInt("code") == 0) {
                success = true;
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return success;
    }

    /**
     * messageId and types are sent as given; deleteAllNotifications supplies the highest local id
     * and NOTIFY_TYPES. True only on code 0.
     */
    public static boolean deleteByType(long messageId, String types, Context context) {
        boolean success = false;
        ArrayList params = new ArrayList();
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        params.add(new BasicNameValuePair("msgId", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("types", types));
        String url = "http://" + NetworkEndpoints.apiHost + "/notify/v3/user/" + uuid + "/deleteall";

        try {
            String response = HttpRequestHelper.doPost(context, url, params);
            if(!TextUtils.isEmpty(response) && (new JSONObject(response)).getInt("code") == 0) {
                success = true;
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return success;
    }

    /**
     * Joins the ids with commas, e.g. {"5","9"} becomes "5,9"; an empty array sends an empty ids
     * value. True only on code 0.
     */
    public static boolean deleteMessages(String[] ids, Context context) {
        boolean success = false;
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < ids.length; ++index) {
            if(builder.length() > 0) {
                builder.append(",");
            }

            builder.append(ids[index]);
        }

        ArrayList params = new ArrayList();
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        params.add(new BasicNameValuePair("ids", String.valueOf(builder.toString())));
        params.add(new BasicNameValuePair("uuid", uuid));
        String url = "http://" + NetworkEndpoints.apiHost + "/notify/v3/user/" + uuid + "/delete";

        try {
            String response = HttpRequestHelper.doPost(context, url, params);
            if(!TextUtils.isEmpty(response) && (new JSONObject(response)).getInt("code") == 0) {
                success = true;
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return success;
    }

    /**
     * Always notifies listeners, even if the count was already 0, and persists the zero so a later
     * read of the preference agrees.
     */
    public static void resetNewNotificationCount() {
        newNotificationCount = 0;
        MLPreferenceUtils.putInt2(AppGlobals.getApplication(), "last_new_notification_count", newNotificationCount);
        notifyCountListeners();
    }

    public static void removeCountListener(NewNotificationCountChangeListener listener) {
        countListeners.remove(listener);
    }

    /**
     * The highest local id is taken as the bound; with no local rows it sends 0.
     */
    public static boolean deleteAllNotifications(Context context) {
        return deleteByType(getLatestMessageId(context), NOTIFY_TYPES, context);
    }

    /**
     * Returns -1 on any failure, so callers can tell an error from a real count of 0. The highest
     * local id is sent as msgId.
     */
    public static int fetchUnreadCount(Context context) {
        int count = -1;
        ArrayList params = new ArrayList();
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        params.add(new BasicNameValuePair("types", NOTIFY_TYPES));
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("msgId", String.valueOf(getLatestMessageId(context))));
        String url = String.format("http://" + NetworkEndpoints.apiHost + "/notify/v3.1/user/%s/notread", new Object[]{uuid});

        try {
            String response = HttpRequestHelper.doGet(Uri.parse(url), params, context);
            if(!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if(json.getInt("code") == 0) {
                    count = json.getJSONObject("data").getInt("count");
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return count;
    }

    /**
     * Returns 1 when S is "ok", 2 when R is E_TooManyFriends, and 0 in every other case, including
     * an empty reply or a caught exception.
     */
    static int sendFriendRequest(Context context, String friend) {
        int success = 1;
        String userId = XiaoMiJID.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.friendUrlV31, new Object[]{userId, friend});
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("friend", friend));
        params.add(new BasicNameValuePair("verifyMsg", ""));
        params.add(new BasicNameValuePair("referer", "f"));

        try {
            String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            if(!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if(json.has("S") && json.getString("S").equalsIgnoreCase("ok")) {
                    return success;
                }

                if("E_TooManyFriends".equalsIgnoreCase(json.optString("R"))) {
                    return 2;
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return 0;
    }

    /**
     * The footer holds both the empty-content view and the loading view, and both start hidden. It
     * must be added before setAdapter in onCreate, which older platform versions require for
     * footers.
     */
    private void initFooter() {
        this.footerView = LayoutInflater.from(this).inflate(R.layout.notification_center_footer, null);
        this.getListView().addFooterView(this.footerView);
        this.noContentArea = this.footerView.findViewById(R.id.no_content_display_area);
        this.loadingArea = this.footerView.findViewById(R.id.loading_area);
        this.noContentArea.setVisibility(View.GONE);
        this.loadingArea.setVisibility(View.GONE);
    }

    /**
     * Deletes every local row whose create_time is greater than 0 and logs how many went.
     */
    public static void clearOldMessages(Context context) {
        int deleted = context.getContentResolver().delete(NotificationMessageProvider.CONTENT_URI, "create_time> ?", new String[]{String.valueOf(0)});
        MyLog.info("\u6e05\u7406\u4e86" + deleted + "\u6761\u65e7\u6570\u636e");
    }

    /**
     * Maps the reply to the ACTION_RESULT codes: 1 when S is "ok", then R values E_UserNotFound to
     * 3, E_CannotAddSelf to 4, E_TooManyFriends to 2, anything else to 0. An empty reply or a
     * caught exception also gives 0.
     */
    static int addFriendAction(Context context, String friend) {
        int result = 0;
        String userId = XiaoMiJID.getInstance(context).getUserId();
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("friend", friend));
        params.add(new BasicNameValuePair("action", String.valueOf(0)));
        String url = String.format(NetworkEndpoints.friendPutUrl, new Object[]{userId, friend});

        try {
            String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            if(!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if(json.has("S") && json.getString("S").equalsIgnoreCase("ok")) {
                    result = 1;
                } else {
                    String reason = json.optString("R");
                    if("E_UserNotFound".equalsIgnoreCase(reason)) {
                        result = 3;
                    } else if("E_CannotAddSelf".equalsIgnoreCase(reason)) {
                        result = 4;
                    } else if("E_TooManyFriends".equalsIgnoreCase(reason)) {
                        result = 2;
                    } else {
                        result = 0;
                    }
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return result;
    }

    /**
     * Needs the arrays loaded in onCreate; the title is the last operation item. The current
     * choice is read from pref_new_noti_msg_notification, defaulting to choiceValues[2], and
     * mapped to a position with indexOf, so the values array needs at least three entries.
     */
    final void showTypeChoiceDialog() {
        (new AlertDialog.Builder(this)).setTitle(this.operationItems[this.operationItems.length - 1]).setNegativeButton(R.string.cancel, null).setSingleChoiceItems(this.choiceNames, indexOf(PreferenceUtils.getString3(this, "pref_new_noti_msg_notification", this.choiceValues[2]), this.choiceValues), new NotificationChoiceListener(this)).show();
    }

    final void showClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.notification_center_clear_all_noti_message);
        builder.setPositiveButton(R.string.ok_button, new ClearAllClickListener(this));
        builder.setNegativeButton(R.string.cancel, new ClearAllDeclineListener(this));
        builder.show();
    }

    /**
     * True only when the reply has S equal to "ok"; any other reply, an empty one or an exception
     * gives false.
     */
    static boolean rejectFriendRequest(Context context, String friend) {
        boolean success = false;
        String userId = XiaoMiJID.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.friendDeleteUrl, new Object[]{userId, friend});
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("friend", friend));

        try {
            String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            if(!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if(json.has("S") && json.getString("S").equalsIgnoreCase("ok")) {
                    success = true;
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return success;
    }

    /**
     * Runs the page-load task in the background; callers check hasMore and loading first so pages
     * are not requested twice.
     */
    private void loadMore() {
        AsyncTaskUtils.execute(new LoadMoreNotificationsTask(this), new Void[0]);
    }

    /**
     * Called from static methods that may run off the main thread; each listener gets the current
     * static count.
     */
    private static void notifyCountListeners() {
        Iterator<NewNotificationCountChangeListener> iterator = countListeners.iterator();

        while(iterator.hasNext()) {
            NewNotificationCountChangeListener listener = iterator.next();
            listener.onNotificationCountChanged(newNotificationCount);
        }

    }

    /**
     * Only items with status -2 or 0 start the task, which gets the item and its id; any other
     * status does nothing, so opening an item twice sends at most one request while its status
     * stays unchanged.
     */
    public void markItemAsRead(NotificationMessageItemData item) {
        if(item.status == -2 || item.status == 0) {
            AsyncTaskUtils.execute(new DeleteNotificationTask(this, item), new Long[]{item.id});
        }

    }

    /**
     * Returns a recycled row to its base state: optional parts hidden, text1 back to at most two
     * lines, and click listeners removed, so a row bound for a different item keeps nothing from
     * the previous one.
     */
    void resetViewHolder(ViewHolder holder) {
        holder.handlingArea.setVisibility(View.GONE);
        holder.basicAvatar.setVisibility(View.GONE);
        holder.bottomArea.setVisibility(View.GONE);
        holder.text2.setVisibility(View.GONE);
        holder.btnArea.setVisibility(View.GONE);
        holder.text1.setSingleLine(false);
        holder.text1.setMaxLines(2);
        holder.basicAvatar.setOnClickListener(null);
        holder.handlingArea.setOnClickListener(null);
        holder.agreeBtn.setOnClickListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for request code 0 with RESULT_OK (-1); other results leave the list as
        // it is.
        if(resultCode == -1 && requestCode == 0) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stretches the window to the full display width and to match_parent height (-1), with
        // gravity 48.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.gravity = 48;
        attributes.width = metrics.widthPixels;
        attributes.height = -1;
        this.getWindow().setAttributes(attributes);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Positions below the header count are header rows and have no item; the rest map to
        // notificationItems after subtracting the header count.
        if(menuInfo.position < this.getListView().getHeaderViewsCount()) {
            return super.onContextItemSelected(item);
        } else {
            NotificationMessageItemData data = notificationItems.get(menuInfo.position - this.getListView().getHeaderViewsCount());
            if(CommonUtils.isNetworkAvailable(this)) {
                switch(item.getItemId()) {
                // Item 0 is the only handled menu entry: it deletes the chosen message in the
                // background. Without a network, a toast is shown instead.
                case 0:
                    AsyncTaskUtils.execute(new DeleteNotificationMessageTask(this, data), new String[0]);
                }
            } else {
                Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
            }

            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the arrays must exist before any dialog, and the footer must be
        // attached before the adapter is set. The first load starts before the click listeners are
        // set, and the buddy listener is added last and removed in onDestroy.
        instance = this;
        this.operationItems = this.getResources().getStringArray(R.array.notification_center_operation_items);
        this.choiceNames = this.getResources().getStringArray(R.array.pref_notification_choices);
        this.choiceValues = this.getResources().getStringArray(R.array.pref_notification_values);
        this.setContentView(R.layout.notification_center_activity);
        this.backButton = (ImageView)this.findViewById(R.id.back_btn);
        this.operationButton = (ImageView)this.findViewById(R.id.operation_btn);
        this.newNotificationsTip = this.findViewById(R.id.has_new_notifications);
        this.initFooter();
        PullDownRefreshListView listView = (PullDownRefreshListView)this.getListView();
        this.adapter = new NotificationListAdapter(this, this);
        listView.setAdapter(this.adapter);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        listView.setArrowDrawable(new ColorDrawable(0));
        listView.setHeaderImage(this.getResources().getDrawable(R.drawable.wall_list_icon_refresh));
        listView.setProgressVisible(false);
        // Pull-down refresh, the new-notifications tip and onResume's startRefresh all go through
        // the list's refresh path.
        listView.setRefreshListener(new PullRefreshListener(this));
        listView.setOnCreateContextMenuListener(new NotificationContextMenuListener(this));
        AsyncTaskUtils.execute(new LoadNotificationsTask(this), new Void[0]);
        this.backButton.setOnClickListener(new CloseActivityClickListener(this));
        this.operationButton.setOnClickListener(new ShowOptionsClickListener(this));
        this.newNotificationsTip.setOnClickListener(new RefreshListClickListener(this));
        BuddyCache.addListener(this.buddyChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Clearing the static list here means a new instance starts empty and the adapter never
        // holds stale rows from a closed screen.
        notificationItems.clear();
        BuddyCache.removeListener(this.buddyChangeListener);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Header rows are ignored; the item comes from the view tag set by the adapter, so a row
        // without a tag does nothing. A network check comes first, and the item is marked read
        // before its target opens.
        if(position >= this.getListView().getHeaderViewsCount()) {
            NotificationMessageItemData item = (NotificationMessageItemData)view.getTag();
            if(item != null) {
                if(CommonUtils.isNetworkAvailable(this)) {
                    this.markItemAsRead(item);
                    // Types 1107, 1201, 1106 and 1104 all open the name card of the item's first
                    // user; type 1200 opens the group chat only when groupId is set; types 1100 to
                    // 1103 load the wall item in the background from its url.
                    if(item.msgType == 1107 || item.msgType == 1201) {
                        Intent nameCardIntent = new Intent(this, NameCardActivity.class);
                        nameCardIntent.putExtra("account", JIDUtils.toXiaomiJid(item.users.get(0).uuid));
                        this.startActivity(nameCardIntent);
                    } else if(item.msgType == 1200) {
                        if(!TextUtils.isEmpty(item.groupId)) {
                            this.startActivity(MucComposeMessageActivity.createIntent(this, JIDUtils.toMucName(item.groupId)));
                        }
                    } else if(item.msgType == 1106) {
                        Intent nameCardIntent = new Intent(this, NameCardActivity.class);
                        nameCardIntent.putExtra("account", JIDUtils.toXiaomiJid(item.users.get(0).uuid));
                        this.startActivity(nameCardIntent);
                    } else if(item.msgType == 1) {
                        // "0" opens the link in the in-app web view, "1" hands it to the system
                        if("0".equals(item.urlType)) {
                            Intent shareIntent = new Intent(this, WebShareActivity.class);
                            shareIntent.putExtra("share_url", item.url);
                            this.startActivity(shareIntent);
                        } else if("1".equals(item.urlType)) {
                            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.url)));
                        }
                    } else if(item.msgType == 1104) {
                        Intent nameCardIntent = new Intent(this, NameCardActivity.class);
                        nameCardIntent.putExtra("account", JIDUtils.toXiaomiJid(item.users.get(0).uuid));
                        this.startActivity(nameCardIntent);
                    } else if(item.msgType == 1103 || item.msgType == 1100 || item.msgType == 1101 || item.msgType == 1102) {
                        AsyncTaskUtils.execute(new WallItemLoadTask(this, item), new String[]{item.url});
                    }
                } else {
                    Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        this.flinging = false;
        this.imageLoader.loadPendingImages();
        // Cancels the system notification with id 1, then refreshes when there are unseen
        // notifications or the stored update time is older than the sync time. Example:
        // lastUpdateTime 100 and notificationCenterTime 200 start a refresh even if the count is
        // 0.
        MLNotificationUtils.cancelNotification(instance, 1);
        long notificationCenterTime = SyncManager.getNotificationCenterTime(instance);
        this.lastUpdateTime = MLPreferenceUtils.getLong2(instance, "last_notification_center_update_time", 0L);
        if(newNotificationCount > 0 || this.lastUpdateTime < notificationCenterTime) {
            ((PullDownRefreshListView)this.getListView()).startRefresh();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, visible 8 and total 18 give atBottom true; total 19 gives
        // false.
        if(firstVisibleItem + visibleItemCount >= totalItemCount) {
            this.atBottom = true;
        } else {
            this.atBottom = false;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 2 is a fling; any other state (idle or touch scroll) flushes the avatar loads held
        // back during the fling.
        if(scrollState == 2) {
            this.flinging = true;
        } else {
            this.flinging = false;
            this.imageLoader.loadPendingImages();
        }

        // Load the next page once scrolling stops at the end of the list
        if(this.atBottom && scrollState == 0 && this.hasMore && !this.loading && !notificationItems.isEmpty()) {
            this.loadMore();
        }

    }


    /**
     * Told the new notification count whenever the notification center gets new messages while it is
     * not showing.
     */
    public interface NewNotificationCountChangeListener {

        /**
         * Receives the static count after the change: the new positive count from
         * setNewNotificationCount, or 0 after a reset.
         */
        void onNotificationCountChanged(int newValue);
    }

    /**
     * Caches a notification row's child views (notification_center_list_item, and the batch handle
     * row that adds a check box) so a recycled row is rebound without looking them up again.
     */
    public static class ViewHolder {

        public SmartImageView typeAvatar;
        public SmartImageView basicAvatar;
        public TextView time;
        public TextView text1;
        public TextView text2;
        public TextView agreeBtn;
        public TextView disagreeBtn;
        public View bottomArea;
        public View btnArea;
        public View handlingArea;
        public View handlingProgBar;
        public TextView showInfo;
        public CheckBox checkBox;
    }

    /**
     * One row of the notification center: the server's id, type, status and time of a message, and
     * what its msg_data JSON carries (text, the users it is about, the link or wall item it opens).
     */
    public static class NotificationMessageItemData implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public long createTime;
        public int msgType;
        public int status;
        public String resource;
        public String msgData;
        public String extraText;
        public String content;
        public String photoName;
        public String url;
        public String urlType;
        public String subType;
        public String actId;
        public String groupId;
        public ArrayList<NickAndUuid> users = new ArrayList<NickAndUuid>();

        /**
         * optString gives "" for missing keys, and sub_type defaults to "0". If msgData is not
         * valid JSON, or any user lacks a numeric uuid, the catch replaces msgData with the raw
         * text; fields set before the failure keep their parsed values and users keeps the entries
         * added so far.
         */
        public NotificationMessageItemData(long createTime, int msgType, long id, int status, String resource, String msgData) {
            this.createTime = createTime;
            this.msgType = msgType;
            this.id = id;
            this.status = status;
            this.resource = resource;
            try {
                JSONObject data = new JSONObject(msgData);
                this.msgData = data.optString("msg");
                this.extraText = data.optString("extra");
                this.content = data.optString("content");
                this.photoName = data.optString("icon");
                this.url = data.optString("url");
                this.urlType = data.optString("url_type");
                this.subType = data.optString("sub_type", "0");
                this.actId = data.optString("act_id");
                this.groupId = data.optString("group_id");
                JSONArray userArray = data.optJSONArray("users");
                if(userArray != null) {
                    for(int index = 0; index < userArray.length(); ++index) {
                        JSONObject user = userArray.getJSONObject(index);
                        // Each entry keeps a reference to this item; callers such as
                        // onListItemClick and handleBuddyChanged read users.get(0), so those types
                        // expect at least one user.
                        this.users.add(new NickAndUuid(this, user.optString("nick"), user.getLong("uuid")));
                    }
                }
            } catch (JSONException e) {
                // Keeping the raw text means the row still has something to show when the payload
                // cannot be parsed.
                this.msgData = msgData;
            }
        }
    }
}
