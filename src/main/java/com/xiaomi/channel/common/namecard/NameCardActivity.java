/*
 * Shows a contact's name card as a bouncing list under a wallpaper header, and lets the user edit
 * their own card. onCreate resolves the account, then refresh loads buddyDetail through
 * RelationshipCallbacks, rebuilds the CardKey rows and their adapter, and can start the remote
 * load tasks. Row clicks branch on CardKey.type to pickers, dialogs or helper activities started
 * for a result. onActivityResult turns each request code into an async save task, or into a local
 * update followed by refresh. selectedIndex carries the tapped row from onListItemClick to the
 * dialog and result handlers, and CROP_TEMP_PATH links avatar cropping to the upload.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.CommonResources;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.controls.BindAccessPhoneActivity;
import com.xiaomi.channel.common.controls.FindCityActivity;
import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.controls.GuideFindBlurActivity;
import com.xiaomi.channel.common.controls.GuideFindUniversityControlActivity;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.controls.advancedlistviews.BouncingListView;
import com.xiaomi.channel.common.controls.wheel.NumericWheelAdapter;
import com.xiaomi.channel.common.controls.wheel.WheelView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.ActionRoutingUtils;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel.common.utils.StatisticUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardActivity extends ListActivity {
    public static final int ITEM_EMAIL = 3;
    public static final int ITEM_GENDER = 4;
    public static final int ITEM_CITY = 5;
    public static final int ITEM_BIRTHDAY = 6;
    public static final int ITEM_EDUCATION = 7;
    public static final int ITEM_CORPORATION = 8;
    public static final int ITEM_LONG_TEXT = 9;
    public static final int ITEM_TYPE_11 = 11;
    public static final int ITEM_PHONE = 14;
    public static final int ITEM_TYPE_17 = 17;
    public static final int ITEM_TYPE_19 = 19;
    public static final int ITEM_SHORT_TEXT = 20;
    public static final int ITEM_TYPE_21 = 21;
    public static final int ITEM_TYPE_24 = 24;
    public static final int ITEM_TYPE_25 = 25;
    public static final int ITEM_TYPE_26 = 26;
    public static final int ITEM_TYPE_27 = 27;
    public static final int ITEM_TYPE_28 = 28;
    public static final int ITEM_TYPE_29 = 29;
    public static final int ITEM_TYPE_30 = 30;
    public static final int ITEM_TYPE_31 = 31;
    /**
     * The literal keys used in onSaveInstanceState and onCreate equal these two values; those
     * methods spell the strings out instead of using the constants, so a rename must touch all of
     * them.
     */
    private static final String KEY_CAPTURED_IMAGE_PATH = "namecard_captured_image_path";
    private static final String KEY_SELECTED_PHOTO_INDEX = "current_selected_photo_index";
    /**
     * onCreate registers updateReceiver for a literal equal to this action, so broadcasts with it
     * reach the receiver between onCreate and onDestroy.
     */
    public static final String ACTION_UPDATE_NAMECARD = "com.xiaomi.channel.common.UPDATE_NAMECARD";
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_NICK = "nick";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_OPERATION = "extra_intent_operation";
    public static final String EXTRA_OPERATION_RESULT_SCHOOL = "extra_intent_operation_result_data_school";
    public static final String EXTRA_OPERATION_RESULT_DEPARTMENT = "extra_intent_operation_result_data_department";
    public static final String EXTRA_OPERATION_RESULT_CORPORATION = "extra_intent_operation_result_data_corporation";
    /**
     * Both limits equal 5, the same count that startBlurInputActivity and showPhotoSourceDialog
     * write as a literal.
     */
    public static final int MAX_PHOTO_COUNT = 5;
    public static final int MAX_TAG_COUNT = 5;
    public static final int ACTION_OPTION_ZERO = 0;
    public static final int ACTION_OPTION_ONE = 1;
    public static final int ACTION_OPTION_TWO = 2;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;
    public static final int TYPE_ELEVEN = 1;

    public static final int[] ITEM_VIEW_IDS = {
        IdRes.fl, 
        IdRes.fm, 
        IdRes.fs, 
        IdRes.fq, 
        IdRes.fu, 
        IdRes.ft, 
        IdRes.fy, 
        IdRes.fx
    };

    /**
     * Parses birthday labels in onListItemClick; a label not in yyyy-MM-dd form falls back to the
     * picker's default date. One static instance serves every activity instance.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the account of the resumed card; onPause resets it to empty until the next onResume
     * sets it again.
     */
    public static String CURRENT_ACCOUNT = "";
    /**
     * Handoff file: cropAvatar, or the system cropper it starts, writes the avatar here, and the
     * request-3 branch of onActivityResult uploads from this same path.
     */
    private static String CROP_TEMP_PATH = Environment.getExternalStorageDirectory() + "/miliao/.temp/cropTemp.jpg";
    static String COMPRESS_TEMP_PATH = Environment.getExternalStorageDirectory() + "/miliao/.temp/compressTemp.jpg";
    public BuddyEntryDetail buddyDetail;
    public String uuid;
    /**
     * Rows built by the last refresh for buddyDetail; submitItemUpdate, countItemsOfType and the
     * city result scan it. Each refresh replaces it rather than editing it.
     */
    private ArrayList<CardKey> items;
    /**
     * Recreated around items on every refresh; selectedIndex indexes this adapter, not the list
     * view, which also holds header rows.
     */
    ArrayAdapter<CardKey> adapter;
    String account;
    private String nick;
    String selfAccount;
    /**
     * Target file of the camera intent; onSaveInstanceState keeps it across recreation so the
     * request-2 result can still find the picture.
     */
    private String capturedImagePath;
    String remotePublicIp;
    String remoteCodec;
    /**
     * One input dialog, built in createEditDialog with a RemarkInputListener and reused by
     * showSmileyEditDialog, which only resets its length limit, hint, image and text.
     */
    private FloatInputDialog dialog;
    /**
     * Starts as an empty NameCardInfo and is replaced by the "config" extra when present; its
     * displayName overrides the title, and its remark and extra go along with routed actions.
     */
    public NameCardInfo config = new NameCardInfo();
    private boolean firstLoad = true;
    /**
     * Reset to -1 before each gender dialog opens, so a value from an earlier dialog cannot carry
     * over.
     */
    int selectedChoice = -1;
    public String refer = "";
    /**
     * Adapter index of the last clicked row, or -1 before any click; the results of requests 7, 8
     * and 9 treat -1 as adding a new entry and any other value as editing that row.
     */
    int selectedIndex = -1;
    TitleBarCommon titleBar = null;
    private LinearLayout headerLayout = null;
    private final BroadcastReceiver updateReceiver = new NameCardActivity$UpdateNameCardReceiver(this);
    boolean needsRefresh = false;
    protected boolean hasPendingChange = false;
    /**
     * 远程是否为SplitVoice
     */
    boolean remoteSplitVoice = false;
    /**
     * 远程是否支持检测远端是否在线
     */
    boolean remotePeerAlive = false;
    /**
     * Restored in onCreate, but onSaveInstanceState writes it only together with
     * capturedImagePath.
     */
    int selectedPhotoIndex = 0;
    /**
     * Value of the "extra_intent_operation" extra, -1 when absent; handleMenuAction does nothing
     * for -1.
     */
    int intentOperation = -1;
    private final View.OnCreateContextMenuListener contextMenuListener = new NameCardContextMenuListener(this);

    /**
     * Fetches the entry's detail with timestamp 0 and a flag that is false only for buddyType 5.
     * Returns true when the fetch yields a detail, which then replaces buddyDetail, or when the
     * fetch fails but the current detail has a nonzero timestamp and is kept; false only when both
     * are missing.
     */
    final boolean reloadBuddyDetail()
    {
        boolean reloaded = false;
        BuddyEntryDetail buddyentrydetail = (BuddyEntryDetail) BuddyDetailFetcher.fetchBuddyDetail(buddyDetail.entry, 0L,
                buddyDetail.entry.buddyType != 5).first;
        if(buddyentrydetail != null || buddyDetail.timestamp != 0L)
        {
            if(buddyentrydetail != null)
                buddyDetail = buddyentrydetail;
            reloaded = true;
        }
        return reloaded;
    }

    /**
     * Adds a fixed weight for each filled part of a profile, up to 100 in all: 15 each for photos,
     * a third-party id of the app's type, detail or work info, a phone id and an email id, and 5
     * each for gender, remark name, location, birthday and signature. Example: one photo, a phone
     * id and a gender give 15 + 15 + 5 = 35.
     */
    public static int calculateProfileScore(BuddyEntryDetail buddyentrydetail, CommonApplication commonapplication)
    {
        int score = 0;
        int photoCount = buddyentrydetail.getPhotos().size();
        ExternalIdMap externalidmap = buddyentrydetail.entry.getExternalIdSettings();
        String thirdPartyType = commonapplication.getThirdPartyType();
        boolean hasThirdParty = externalidmap != null && externalidmap.hasType(thirdPartyType);
        boolean hasPhone = externalidmap.hasType("PH");
        boolean hasEmail = externalidmap.hasType("EM");
        // An assignment, not an addition; score is still 0 here, so the result is the same as
        // adding 15.
        if(photoCount > 0)
            score = 15;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.gender))
            score += 5;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.remarkName))
            score += 5;
        if(hasThirdParty)
            score += 15;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.detailInfo) || !TextUtils.isEmpty(buddyentrydetail.entry.workInfo))
            score += 15;
        if(hasPhone)
            score += 15;
        if(hasEmail)
            score += 15;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.location))
            score += 5;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.birthday))
            score += 5;
        if(!TextUtils.isEmpty(buddyentrydetail.entry.signature))
            score += 5;
        return score;
    }

    /**
     * Returns the first element whose "name" equals name. Empty names never match, and a malformed
     * element ends the search with null, not only a skip.
     */
    private JSONObject findJsonItemByName(JSONArray jsonarray, String name)
    {
        int i = jsonarray.length();
        for(int j = 0; j < i; j++)
        {
            try
            {
                JSONObject jsonobject = jsonarray.getJSONObject(j);
                String itemName = jsonobject.optString("name");
                if(!TextUtils.isEmpty(itemName) && itemName.equals(name))
                    return jsonobject;
            }
            catch(JSONException jsonexception)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Opens a standalone FloatInputDialog rather than the shared dialog field, capped at 30
     * characters. item.level supplies the hint, item.style the description and item.label.second
     * the prefilled text, and SignatureInputListener gets the item, activity and callback.
     */
    public static void showItemInputDialog(final Activity activity, final CardKey item, final ResultCallback callback, String imageUrl)
    {
        FloatInputDialog floatinputdialog = new FloatInputDialog(activity, true, imageUrl, activity.getString(ResourceIds.dG), new SignatureInputListener(item, activity, callback));
        floatinputdialog.setMaxLength(30);
        floatinputdialog.setHint(activity.getString(item.level));
        floatinputdialog.setSendEnabled(true);
        CharSequence charsequence = item.label.second;
        String description = activity.getString(item.style);
        floatinputdialog.showInput(charsequence, description);
    }

    /**
     * Turns a picked or captured image into a 720x720 square at CROP_TEMP_PATH, and ends in
     * onActivityResult with request code 3, either through the system cropper's result or by a
     * direct call below.
     */
    private void cropAvatar(Uri uri)
    {
        CommonUtils.prepareFile(CROP_TEMP_PATH);
        File file = new File(CROP_TEMP_PATH);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", "PNG");
        // 0x10000 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that take the intent as
        // a default are listed; the first match decides whether the cropper is used.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0x10000);
        boolean started = false;
        if(!list.isEmpty())
        {
            String packageName = list.get(0).activityInfo.packageName;
            String model = Build.MODEL;
            MyLog.d("NameCardActivity upload avatar system gallery package name: " + packageName + " device model: "
                    + model + " product name: " + Build.PRODUCT);
            // Croppers from packages whose name contains "motorola" or "digitalaria", and any
            // cropper on the "Galaxy Nexus" model, are skipped, and the manual path below runs
            // instead.
            if(!packageName.contains("motorola") && !packageName.contains("digitalaria") && !model.equalsIgnoreCase("Galaxy Nexus"))
            {
                startActivityForResult(intent, 3);
                started = true;
            }
        }
        if(!started)
        {
            // the system crop activity is not usable here, so scale the picture ourselves
            Cursor cursor = null;
            try
            {
                String path;
                if(!uri.getScheme().equals("content"))
                {
                    path = new File(new URI(uri.toString())).getPath();
                } else
                {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if(cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex("_data") < 0)
                        throw new IOException("Cannot resolve image path");
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
                // Passes 720 to compressImage and writes into the same temp file the system
                // cropper would have filled, so the upload step does not care which path produced
                // it.
                CommonUtils.compressImage(path, file, 720);
                // Calling onActivityResult with RESULT_OK (-1) reuses the request-3 upload branch;
                // the null intent is fine because that branch never reads it.
                onActivityResult(3, -1, null);
            }
            catch(IOException ioexception)
            {
                MyLog.error(ioexception);
                // RESULT_CANCELED (0) matches no branch in onActivityResult, so a failed
                // conversion uploads nothing.
                onActivityResult(3, 0, null);
            }
            catch(OutOfMemoryError outofmemoryerror)
            {
                MyLog.error(outofmemoryerror);
                onActivityResult(3, 0, null);
            }
            catch(URISyntaxException urisyntaxexception)
            {
                // A malformed file URI is only logged, and no result is delivered.
                MyLog.error(urisyntaxexception);
            }
            finally
            {
                // The cursor is closed on every path, including the IOException raised when it has
                // no rows or no "_data" column.
                if(cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Static bridge that lets helper classes call the private submitItemUpdate.
     */
    static void access$4700(NameCardActivity namecardactivity, CardKey cardkey)
    {
        namecardactivity.submitItemUpdate(cardkey);
    }

    /**
     * Static bridge to the private startBlurInputActivity.
     */
    static void access$5000(NameCardActivity namecardactivity, String defaultText, boolean adding)
    {
        namecardactivity.startBlurInputActivity(defaultText, adding);
    }

    /**
     * Called with schoolId 0 for a university result (request 7) and 1 for a high-school result
     * (request 8), the same 0/1 kinds that getTypeLabel maps to labels. A null existingItem means
     * a new school is added.
     */
    private void saveEducationTask(CardKey existingItem, int schoolId, String schoolName, String department, String graduationYear)
    {
        SaveSchoolTask saveschooltask = new SaveSchoolTask(this);
        saveschooltask.existingItem = existingItem;
        saveschooltask.schoolId = schoolId;
        saveschooltask.schoolName = schoolName;
        saveschooltask.department = department;
        saveschooltask.graduationYear = graduationYear;
        AsyncTaskUtils.executeTask(saveschooltask, new Void[0]);
    }

    /**
     * The years arrive as strings made from int extras, so a missing year becomes "0"; a null
     * existingItem means a new company.
     */
    private void saveWorkTask(CardKey existingItem, String companyName, String startDate, String endDate)
    {
        SaveCompanyTask savecompanytask = new SaveCompanyTask(this);
        savecompanytask.existingItem = existingItem;
        savecompanytask.startDate = startDate;
        savecompanytask.endDate = endDate;
        savecompanytask.companyName = companyName;
        AsyncTaskUtils.executeTask(savecompanytask, new Void[0]);
    }

    /**
     * Reuses the shared dialog, so createEditDialog must already have run, and selectedIndex must
     * name a valid row. Type 20 rows are capped at 30 characters, and every other type, such as 9,
     * at 50.
     */
    private void showSmileyEditDialog(CharSequence charsequence, int hintRes)
    {
        CardKey cardkey = adapter.getItem(selectedIndex);
        if(20 == cardkey.type)
            dialog.setMaxLength(30);
        else
            dialog.setMaxLength(50);
        dialog.setImageUrl(PhotoNameUtil.getThumbnailUrl(buddyDetail.entry.photoUrl));
        dialog.setHint(getString(hintRes));
        dialog.setSendEnabled(true);
        dialog.showInput(charsequence, getString(cardkey.style));
    }

    /**
     * Runs UpdateNicknameTask with the given text through AsyncTaskUtils.
     */
    private void saveDescriptionTask(String nickname)
    {
        UpdateNicknameTask updatenicknametask = new UpdateNicknameTask(this);
        updatenicknametask.nickname = nickname;
        AsyncTaskUtils.executeTask(updatenicknametask, new Void[0]);
    }

    /**
     * adding marks the add path: adding a company is refused once 5 are stored, while editing an
     * existing one (adding false) skips the check. The result returns as request code 9.
     */
    private void startBlurInputActivity(String defaultText, boolean adding)
    {
        if(adding)
        {
            ArrayList<String> arraylist = buddyDetail.entry.getWorkNames();
            if((arraylist != null ? arraylist.size() : 0) >= 5)
            {
                Toast.makeText(this, ResourceIds.kE, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent(this, GuideFindBlurActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("extra_title", ResourceIds.w);
        intent.putExtra("extra_default", defaultText);
        startActivityForResult(intent, 9);
    }

    /**
     * Adds one school object for an education row. Rows labelled ResourceIds.iM go into the
     * element found for "u", rows labelled ResourceIds.is into the one for "h", and any other
     * label adds nothing. When the lookup finds nothing, a new object is appended first.
     */
    private void appendProfileJson(JSONArray jsonarray, CardKey cardkey)
    {
        try
        {
            if(cardkey.label.first.equals(getString(ResourceIds.iM)))
            {
                JSONObject jsonobject = findJsonItemByName(jsonarray, "u");
                if(jsonobject == null)
                {
                    jsonobject = new JSONObject();
                    jsonarray.put(jsonobject);
                }
                // An object without a "list" gets its type and a new empty list here; an object
                // that already has a list keeps it.
                JSONArray schools = jsonobject.optJSONArray("list");
                if(schools == null)
                {
                    schools = new JSONArray();
                    jsonobject.put("type", "u");
                    jsonobject.put("list", schools);
                }
                JSONObject school = new JSONObject();
                school.put("name", cardkey.label.second);
                // A tag splits into department and year: "Physics-2010" gives department "Physics"
                // and start 2010, and any text after the ResourceIds.ne separator is dropped. A
                // tag that does not split into exactly two parts, such as "A-B-2010", adds neither
                // field. A non-numeric year also adds neither, because start is put before
                // department and the exception skips both.
                if(cardkey.tag != null)
                {
                    String as[] = cardkey.tag.toString().split("-");
                    if(as.length == 2)
                        try
                        {
                            school.put("start", Integer.parseInt(as[1].split(getString(ResourceIds.ne))[0]));
                            school.put("department", as[0]);
                        }
                        catch(NumberFormatException numberformatexception) { }
                }
                schools.put(school);
            } else
            if(cardkey.label.first.equals(getString(ResourceIds.is)))
            {
                JSONObject jsonobject = findJsonItemByName(jsonarray, "h");
                if(jsonobject == null)
                {
                    jsonobject = new JSONObject();
                    jsonarray.put(jsonobject);
                }
                JSONArray schools = jsonobject.optJSONArray("list");
                if(schools == null)
                {
                    schools = new JSONArray();
                    jsonobject.put("type", "h");
                    jsonobject.put("list", schools);
                }
                JSONObject school = new JSONObject();
                school.put("name", cardkey.label.second);
                schools.put(school);
            }
        }
        catch(JSONException jsonexception)
        {
            MyLog.d(jsonexception.getMessage());
        }
    }

    /**
     * reload takes buddyDetail from RelationshipCallbacks; when there is no callbacks instance,
     * the old detail stays.
     */
    final void refresh(boolean notify, boolean reload, boolean loadRemote)
    {
        if(reload)
        {
            if(getRelationshipCallbacks() != null)
                buddyDetail = getRelationshipCallbacks().getBuddyDetail(account, this);
            // With no detail at all, a placeholder entry is built from the intent's nick with
            // buddyType 5, so everything below can bind.
            if(buddyDetail == null)
            {
                BuddyEntry buddyentry = new BuddyEntry(account);
                buddyentry.nickname = nick;
                buddyentry.buddyType = 5;
                buddyDetail = new BuddyEntryDetail(buddyentry);
            }
            if(loadRemote)
                loadRemoteData();
        }
        // headerLayout is still null during the first refresh from onCreate, which measures the
        // header itself afterwards; later refreshes rebind and remeasure it here.
        if(headerLayout != null)
        {
            NameCardUtils.bindCard(this, headerLayout, buddyDetail);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Measures with AT_MOST the screen width and an UNSPECIFIED height, so measuredHeight
            // is the header's natural height, which is then handed to the list as the header size.
            headerLayout.measure(View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, Integer.MIN_VALUE),
                    View.MeasureSpec.makeMeasureSpec(0, 0));
            int measuredHeight = headerLayout.getMeasuredHeight();
            // MATCH_PARENT width, WRAP_CONTENT height, gravity 80 (Gravity.BOTTOM).
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -2, 80);
            headerLayout.setLayoutParams(layoutparams);
            getBouncingListView().setHeaderContent(new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this)), measuredHeight, headerLayout);
        }
        // Rows and adapter are rebuilt on every call: the self builder and adapter for the user's
        // own card, the general ones otherwise. Row indices can therefore change after any
        // refresh.
        items = isSelfCard() ? SelfNameCardItemBuilder.buildItems(this, buddyDetail) : NameCardItemBuilder.buildItems(this, buddyDetail);
        adapter = isSelfCard() ? new SelfNameCardAdapter(this, LayoutIds.s, IdRes.bM, items)
                : new NameCardAdapter(this, LayoutIds.s, IdRes.bM, items, buddyDetail.entry.accountId);
        getBouncingListView().setAdapter(adapter);
        // The new adapter is set either way; notify only adds an explicit notifyDataSetChanged and
        // a title update.
        if(notify)
        {
            adapter.notifyDataSetChanged();
            updateTitleView();
        }
        NameCardUtils.bindActionButtons(this, (View) findViewById(IdRes.cj), buddyDetail);
    }

    protected static RelationshipCallbacks getRelationshipCallbacks()
    {
        return RelationshipCallbacks.getInstance();
    }

    /**
     * Wraps one name as a university group. JSONObject.quote adds the quotes and escapes, so "X"
     * gives [{"type":"u","list":[{"name":"X"}]}].
     */
    private String buildUserJson(String name)
    {
        return "[{\"type\":\"u\",\"list\":[{\"name\":" + JSONObject.quote(name) + "}]}]";
    }

    /**
     * Runs the action named by the launching intent. 0 acts as a click on avatar 0 with a null
     * view, 1 opens the detail-name choice (limited to 5), 2 starts adding a company, and -1 or
     * any other value does nothing.
     */
    private void handleMenuAction(int operation)
    {
        switch(operation)
        {
        case 0:
            createClickListener(0).onClick(null);
            break;

        case 1:
            showPhotoSourceDialog();
            break;

        case 2:
            startBlurInputActivity("", true);
            break;

        default:
            break;
        }
    }

    /**
     * Static bridge to the private appendProfileJson.
     */
    static void access$6200(NameCardActivity namecardactivity, JSONArray jsonarray, CardKey cardkey)
    {
        namecardactivity.appendProfileJson(jsonarray, cardkey);
    }

    /**
     * Rebuilds the JSON of every other row of the same type, leaving cardkey out, and saves it as
     * the group's new value. Type 7 rows go through appendProfileJson, type 8 rows through
     * appendExtraJson, and other types add nothing. Example: of three type 8 rows, passing one
     * submits an array holding the other two.
     */
    private void submitItemUpdate(CardKey cardkey)
    {
        JSONArray jsonarray = new JSONArray();
        for(CardKey otherItem : items)
        {
            if(otherItem.type == cardkey.type && otherItem != cardkey)
            {
                if(otherItem.type == 7)
                    appendProfileJson(jsonarray, otherItem);
                else
                if(otherItem.type == 8)
                    appendExtraJson(jsonarray, otherItem);
            }
        }
        EditFieldTask editfieldtask = new EditFieldTask(this);
        // The task's item is a fresh CardKey whose label carries the current detailInfo for type
        // 7, or workInfo otherwise, as the old value, and keeps the row's title and subtitle.
        Pair<String, String> pair = new Pair<String, String>(null, cardkey.type == 7 ? buddyDetail.entry.detailInfo : buddyDetail.entry.workInfo);
        editfieldtask.item = new CardKey(cardkey.type, pair, ResourceIds.le, ResourceIds.cW, cardkey.title, cardkey.subtitle,
                DrawableResources.os);
        editfieldtask.newValue = jsonarray.toString();
        AsyncTaskUtils.executeTask(editfieldtask, new Void[0]);
    }

    /**
     * Writes the two key/value pairs of a NamePair tag first and "name" from the label last, so a
     * tag key named "name" is overwritten. The array must be non-null, as the assert checks.
     */
    final void appendExtraJson(JSONArray jsonarray, CardKey cardkey)
    {
        CommonUtils.assertTrue(jsonarray != null);
        try
        {
            JSONObject jsonobject = new JSONObject();
            if(cardkey.tag != null && (cardkey.tag instanceof NamePair))
            {
                NamePair namepair = (NamePair)cardkey.tag;
                jsonobject.put(namepair.first.first, namepair.first.second);
                jsonobject.put(namepair.second.first, namepair.second.second);
            }
            jsonobject.put("name", cardkey.label.second);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            MyLog.d(jsonexception.getMessage());
        }
    }

    /**
     * Counts rows of the given type in items, which hold the result of the last refresh.
     */
    private int countItemsOfType(int type)
    {
        int count = 0;
        for(CardKey cardkey : items)
        {
            if(cardkey.type == type)
                count++;
        }
        return count;
    }

    /**
     * Single-element array with one quoted name, for example [{"name":"X"}].
     */
    private String buildNameJson(String name)
    {
        return "[{\"name\":" + JSONObject.quote(name) + "}]";
    }

    /**
     * Static bridge to the private saveDescriptionTask.
     */
    static void access$6600(NameCardActivity namecardactivity, String nickname)
    {
        namecardactivity.saveDescriptionTask(nickname);
    }

    /**
     * Kind 0 maps to the ResourceIds.iM label and kind 1 to ResourceIds.is, the labels that
     * appendProfileJson and onListItemClick compare against; any other kind gets ResourceIds.fm.
     */
    private String getTypeLabel(int kind)
    {
        String label;
        switch(kind)
        {
        default:
            label = getString(ResourceIds.fm);
            break;

        case 0: 
            label = getString(ResourceIds.iM);
            break;

        case 1: 
            label = getString(ResourceIds.is);
            break;
        }
        return label;
    }

    /**
     * Static bridges to getTypeLabel, buildUserJson, buildNameJson and startUniversityActivity
     * follow; each only forwards its arguments.
     */
    static String access$6900(NameCardActivity namecardactivity, int kind)
    {
        return namecardactivity.getTypeLabel(kind);
    }

    static String access$7000(NameCardActivity namecardactivity, String name)
    {
        return namecardactivity.buildUserJson(name);
    }

    /**
     * Request 7; its result is read as the "university", "department" and "enter_year" extras.
     */
    private void startUniversityActivity(String defaultText)
    {
        Intent intent = new Intent(this, GuideFindUniversityControlActivity.class);
        intent.putExtra("extra_title", ResourceIds.bq);
        intent.putExtra("extra_default", defaultText);
        startActivityForResult(intent, 7);
    }

    static String access$7200(NameCardActivity namecardactivity, String name)
    {
        return namecardactivity.buildNameJson(name);
    }

    /**
     * Request 8; the result's "keyWords" becomes a school of kind 1 with no department or year.
     */
    final void startHighSchoolActivity(String defaultText)
    {
        Intent intent = new Intent(this, GuideFindBlurActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("extra_title", ResourceIds.lK);
        intent.putExtra("extra_default", defaultText);
        startActivityForResult(intent, 8);
    }

    /**
     * Counts the bound ids of the given kind. getExternalIdSettings().get(kind) must not be null here, so kind has to
     * be a kind already present.
     */
    private int countBoundSettings(String kind)
    {
        int count = 0;
        for(BuddyEntry.ExternalIdSetting externalidsetting : buddyDetail.entry.getExternalIdSettings()
                .get(kind))
        {
            if(externalidsetting.binded.booleanValue())
                count++;
        }
        return count;
    }

    static void access$7400(NameCardActivity namecardactivity, String defaultText)
    {
        namecardactivity.startUniversityActivity(defaultText);
    }

    /**
     * LayerDrawable draws in array order, so the DrawableResources.mF drawable is painted over the
     * title bitmap.
     */
    private void setupTitleBackground()
    {
        Bitmap bitmap = BackgroundSelectActivity.getTitleBitmap(this);
        Drawable adrawable[] = {new BitmapDrawable(bitmap), getResources().getDrawable(DrawableResources.mF)};
        titleBar.setTitleBackground(new LayerDrawable(adrawable));
    }

    /**
     * Only the com.xiaomi.channel_mface package gets the menu-key dialog and the menu icon on
     * other people's cards.
     */
    private boolean isMfaceApp()
    {
        return getPackageName().equalsIgnoreCase("com.xiaomi.channel_mface");
    }

    /**
     * onCreate calls this once, so the dialog starts with the photo known at that point;
     * showSmileyEditDialog resets the image on every show.
     */
    private void createEditDialog()
    {
        String imageUrl = PhotoNameUtil.getThumbnailUrl(buddyDetail.entry.photoUrl);
        String confirmText = getString(ResourceIds.dG);
        RemarkInputListener remarkinputlistener = new RemarkInputListener(this);
        dialog = new FloatInputDialog(this, true, imageUrl, confirmText, remarkinputlistener);
    }

    /**
     * Title priority: config.displayName, then the entry's display name, then the intent's nick,
     * then empty text. The verified mark always follows the entry.
     */
    private void updateTitleView()
    {
        String title = buddyDetail.entry.getDisplayName();
        if(!TextUtils.isEmpty(config.displayName))
        {
            title = config.displayName;
        } else
        if(TextUtils.isEmpty(title))
        {
            if(!TextUtils.isEmpty(nick))
                title = nick;
            else
                title = "";
        }
        BuddyNameView buddynameview = titleBar.getNameView();
        buddynameview.setName(title);
        buddynameview.setVerified(buddyDetail.entry.verifiedType);
    }

    private boolean isSpecialAccountType()
    {
        return buddyDetail.entry.buddyType == 14;
    }

    /**
     * Reached for type 17 and 19 rows. NameEditConfirmListener receives the row, so the confirm
     * button acts on the row that was clicked.
     */
    private void editSelectedItem()
    {
        CardKey cardkey = adapter.getItem(selectedIndex);
        NameEditConfirmListener nameeditconfirmlistener = new NameEditConfirmListener(this, cardkey);
        showItemDialog(cardkey, nameeditconfirmlistener);
    }

    /**
     * Shows a toast and stops once the entry already has 5 detail names; otherwise lists the
     * CommonResources.j choices with TextChoiceListener.
     */
    final void showPhotoSourceDialog()
    {
        ArrayList<String> list = buddyDetail.entry.getDetailNames();
        if((list != null ? list.size() : 0) >= 5)
        {
            Toast.makeText(this, ResourceIds.fG, Toast.LENGTH_SHORT).show();
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(CommonResources.j, new TextChoiceListener(this));
            builder.show();
        }
    }

    /**
     * Stored under "is_hide_birthday_year", false when never set; presets the checkbox in the
     * birthday picker.
     */
    final boolean isHideBirthdayYear()
    {
        return PreferenceUtils.getBoolean(this, "is_hide_birthday_year", false);
    }

    /**
     * Writes only photo_url and more_photo_url to the local buddy record. The method is
     * synchronized, so callers on this instance write one at a time, and it returns true even when
     * no callbacks instance exists.
     */
    final synchronized boolean savePhotosLocally()
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("photo_url", buddyDetail.entry.photoUrl);
        contentvalues.put("more_photo_url", buddyDetail.getMorePhotoUrls());
        if(getRelationshipCallbacks() != null)
            getRelationshipCallbacks().updateBuddy(this, contentvalues, buddyDetail.entry.accountId);
        return true;
    }

    /**
     * Posts the three icons and uuid to the upload URL built from uuid. Returns true only when the
     * response is JSON whose "S" equals "ok" in any letter case, e.g. {"S":"OK"}; empty responses,
     * I/O errors and bad JSON are logged and give false.
     */
    final boolean uploadIcons()
    {
        boolean uploaded = false;
        List list = new ArrayList();
        list.add(new BasicNameValuePair("icon", buddyDetail.entry.photoUrl));
        list.add(new BasicNameValuePair("icon2", buddyDetail.getSecondIcon()));
        list.add(new BasicNameValuePair("icon3", buddyDetail.getThirdIcon()));
        list.add(new BasicNameValuePair("uuid", uuid));
        String url = String.format(NetworkEndpoints.UPLOAD_ICONS_URL, uuid);
        try
        {
            String response = HttpRequestHelper.postForString(this, url, list);
            if(!TextUtils.isEmpty(response))
            {
                JSONObject jsonobject = new JSONObject(response);
                if(jsonobject.has("S") && jsonobject.getString("S").equalsIgnoreCase("ok"))
                    uploaded = true;
            }
        }
        catch(IOException ioexception)
        {
            MyLog.error(ioexception);
        }
        catch(JSONException jsonexception)
        {
            MyLog.error(jsonexception);
        }
        return uploaded;
    }

    /**
     * The layout must provide a BouncingListView as the list, or this cast throws
     * ClassCastException.
     */
    public BouncingListView getBouncingListView()
    {
        return (BouncingListView) super.getListView();
    }

    public AvatarClickListener createClickListener(int index)
    {
        return new AvatarClickListener(this, index);
    }

    /**
     * Type 3 (ITEM_EMAIL) gets the ResourceIds.gD confirm label and every other type
     * ResourceIds.lC; the cancel button has no listener and only dismisses.
     */
    protected void showTextInputDialog(int type, int titleRes, int hintRes, String text, DialogInterface.OnClickListener onclicklistener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.ab, null);
        EditText edittext = (EditText) view.findViewById(IdRes.aO);
        edittext.setText(text);
        edittext.setHint(hintRes);
        builder.setTitle(titleRes);
        builder.setView(view);
        if(type == 3)
            builder.setPositiveButton(ResourceIds.gD, onclicklistener);
        else
            builder.setPositiveButton(ResourceIds.lC, onclicklistener);
        builder.setNegativeButton(ResourceIds.hP, null);
        builder.show();
    }

    protected void showItemDialog(CardKey cardkey, DialogInterface.OnClickListener onclicklistener)
    {
        // The row's style becomes the title, level the hint and label.second the prefilled text.
        showTextInputDialog(cardkey.type, cardkey.style, cardkey.level, cardkey.label.second, onclicklistener);
    }

    /**
     * The wheels start at year 1900, month 1 and day 1, so each index is the value minus the first
     * value, and Calendar.MONTH is already 0-based. Example: 1990-07-15 selects indexes 90, 6 and
     * 14. The day wheel always offers 31 days, whatever the month.
     */
    void showBirthdayPicker(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        View view = LayoutInflater.from(this).inflate(LayoutIds.V, null);
        WheelView yearWheel = (WheelView) view.findViewById(IdRes.w);
        WheelView monthWheel = (WheelView) view.findViewById(IdRes.c);
        WheelView dayWheel = (WheelView) view.findViewById(IdRes.ei);
        yearWheel.setAdapter(new NumericWheelAdapter(1900, 2100));
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        CheckBox checkbox = (CheckBox) view.findViewById(IdRes.W);
        checkbox.setChecked(isHideBirthdayYear());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.me)
                .setPositiveButton(ResourceIds.lC, new BirthdayPickListener(this, yearWheel, monthWheel, dayWheel, checkbox))
                .setNegativeButton(ResourceIds.hP, null);
        builder.setView(view);
        builder.show();
    }

    /**
     * Never reloads; only rebuilds the rows from the current buddyDetail.
     */
    public void refresh(boolean notify)
    {
        refresh(notify, false);
    }

    /**
     * When reload is true this also starts remote loading.
     */
    public void refresh(boolean notify, boolean reload)
    {
        refresh(notify, reload, true);
    }

    /**
     * Types 20 and 9 are the two that onListItemClick edits through showSmileyEditDialog.
     */
    public boolean isTextInputItem(CardKey cardkey)
    {
        return cardkey.type == 20 || cardkey.type == 9;
    }

    /**
     * Menu by card: the own card gets only dy; buddyType 17, 6, 7, 16 or 1 gets R, gb, jX and dy;
     * 14 and 114 get jX and dy; 12 gets nd, jX and dy; any other type gets R, jX and dy (all
     * ResourceIds).
     */
    protected String[] buildContextMenuItems()
    {
        ArrayList<String> arraylist = new ArrayList<String>();
        if(isSelfCard())
        {
            arraylist.add(getString(ResourceIds.dy));
        } else
        if(17 != buddyDetail.entry.buddyType && 6 != buddyDetail.entry.buddyType && 7 != buddyDetail.entry.buddyType
                && 16 != buddyDetail.entry.buddyType && 1 != buddyDetail.entry.buddyType)
        {
            if(14 == buddyDetail.entry.buddyType)
            {
                arraylist.add(getString(ResourceIds.jX));
                arraylist.add(getString(ResourceIds.dy));
            } else
            if(12 == buddyDetail.entry.buddyType)
            {
                arraylist.add(getString(ResourceIds.nd));
                arraylist.add(getString(ResourceIds.jX));
                arraylist.add(getString(ResourceIds.dy));
            } else
            if(114 == buddyDetail.entry.buddyType)
            {
                arraylist.add(getString(ResourceIds.jX));
                arraylist.add(getString(ResourceIds.dy));
            } else
            {
                arraylist.add(getString(ResourceIds.R));
                arraylist.add(getString(ResourceIds.jX));
                arraylist.add(getString(ResourceIds.dy));
            }
        } else
        {
            arraylist.add(getString(ResourceIds.R));
            arraylist.add(getString(ResourceIds.gb));
            arraylist.add(getString(ResourceIds.jX));
            arraylist.add(getString(ResourceIds.dy));
        }
        String as[] = new String[arraylist.size()];
        arraylist.toArray(as);
        return as;
    }

    protected void showContextMenuDialog()
    {
        String as[] = buildContextMenuItems();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // NameCardMenuListener receives the same array the dialog shows, so the positions it sees
        // match the displayed texts.
        builder.setItems(as, new NameCardMenuListener(this, as));
        builder.show();
    }

    public void showConfirmDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.nf);
        builder.setMessage(ResourceIds.gY);
        builder.setPositiveButton(ResourceIds.gt, new RefreshClickListener(this));
        builder.setNegativeButton(ResourceIds.dO, null);
        builder.show();
    }

    /**
     * Returns true on the first call for this instance and false on every later call.
     */
    public boolean consumeFirstLoad()
    {
        boolean first = false;
        if(firstLoad)
        {
            firstLoad = false;
            first = true;
        }
        return first;
    }

    /**
     * Starts LoadBuddyTask and LoadProfileTask separately; nothing orders which one finishes
     * first.
     */
    public void loadRemoteData()
    {
        AsyncTaskUtils.executeTask(new LoadBuddyTask(this), new Void[0]);
        AsyncTaskUtils.executeTask(new LoadProfileTask(this), new Void[0]);
    }

    /**
     * Any ListActivity code that asks for the list gets the same BouncingListView.
     */
    @Override
    public ListView getListView()
    {
        return getBouncingListView();
    }

    public void startAudioCall()
    {
        Intent intent = new Intent();
        // the first call shows the call guide, which starts the call with these extras
        intent.setComponent(new ComponentName("com.xiaomi.channel_mface", PreferenceUtils.getBoolean(this, PreferenceUtils.FIRST_VOIP_KEY, true)
                ? "com.xiaomi.channel.ui.VoIPGuideActivity" : "com.xiaomi.channel.ui.AudioCallActivity"));
        // The remote fields are sent as currently held; Strings never set go as null and booleans
        // as false.
        intent.putExtra("buddy_account", buddyDetail.entry.accountId);
        intent.putExtra("remote_public_ip", remotePublicIp);
        intent.putExtra("remote_codec", remoteCodec);
        intent.putExtra("extra_remote_is_split_voice", remoteSplitVoice);
        intent.putExtra("is_remote_peer_alive_detected_supported", remotePeerAlive);
        // routeWithPrompt gets a prompt built with the buddy's nickname, plus config.remark and
        // config.extra.
        ActionRoutingUtils.routeWithPrompt(this, intent, getString(ResourceIds.cX, buddyDetail.entry.nickname), config.remark, config.extra);
    }

    public void openPersonalWall()
    {
        String as[] = {JIDUtils.getUuid(buddyDetail.entry.accountId)};
        ComponentName componentname = new ComponentName("com.xiaomi.channel_mface",
                "com.xiaomi.channel.ui.PersonalWallListActivity");
        Intent intent = new Intent();
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(67108864);
        intent.setComponent(componentname);
        intent.putExtra("extra_uuids", as);
        ActionRoutingUtils.routeWithPrompt(this, intent, getString(ResourceIds.cP, buddyDetail.entry.nickname), config.remark, config.extra);
    }

    /**
     * Compares the bare form of the logged-in JID with the shown account, ignoring case; it reads
     * buddyDetail, so it only works after refresh has loaded or built one.
     */
    public boolean isSelfCard()
    {
        return JIDUtils.getBareAccount(XiaoMiJID.getInstance(this).getJid()).equalsIgnoreCase(buddyDetail.entry.accountId);
    }

    public void takePhoto()
    {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file name comes only from the current day in yyyyMMdd form, so two captures on the
        // same day share one path.
        capturedImagePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2), DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg");
        intent.putExtra("output", Uri.fromFile(new File(capturedImagePath)));
        if(!CommonUtils.isIntentAvailable(getBaseContext(), intent))
            Toast.makeText(getBaseContext(), ResourceIds.fN, Toast.LENGTH_SHORT).show();
        else
            startActivityForResult(intent, 2);
    }

    /**
     * The chooser's result arrives as request 1, and its data URI goes to cropAvatar.
     */
    public void pickPhoto()
    {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        if(!CommonUtils.isIntentAvailable(getBaseContext(), intent))
            Toast.makeText(getBaseContext(), ResourceIds.fN, Toast.LENGTH_SHORT).show();
        else
            startActivityForResult(Intent.createChooser(intent, getString(ResourceIds.lX)), 1);
    }

    public void showProfileChoiceDialog()
    {
        String as[] = {getString(ResourceIds.gC), getString(ResourceIds.w)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.fa);
        builder.setItems(as, new EditOptionListener(this));
        builder.show();
    }

    public void showPhotoChoiceDialog()
    {
        String as[] = {getString(ResourceIds.gd), getString(ResourceIds.iu)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.fa);
        builder.setItems(as, new BindChoiceListener(this));
        builder.show();
    }

    /**
     * Only RESULT_OK (-1) is handled; a cancelled result from any request is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == -1)
        {
            if(requestCode == 1)
            {
                cropAvatar(intent.getData());
            } else
            if(requestCode == 2)
            {
                // An empty capturedImagePath drops the capture; a path whose file is missing falls
                // back to the intent's data URI.
                if(!TextUtils.isEmpty(capturedImagePath))
                {
                    File file = new File(capturedImagePath);
                    if(file.isFile())
                        cropAvatar(Uri.fromFile(file));
                    else
                        cropAvatar(intent.getData());
                }
            } else
            if(requestCode == 3)
            {
                // Uploads whatever cropAvatar or the system cropper left at CROP_TEMP_PATH.
                AvatarUploadTask uploadavatartask = new AvatarUploadTask(this);
                uploadavatartask.filePath = CROP_TEMP_PATH;
                AsyncTaskUtils.executeTask(uploadavatartask, new Void[0]);
            } else
            if(requestCode == 4)
            {
                String city = intent.getStringExtra("city");
                // A city equal to the current location, ignoring case, saves nothing. Otherwise
                // the first type 5 row is edited, and with no such row nothing is saved.
                if(!city.equalsIgnoreCase(buddyDetail.entry.location))
                {
                    CardKey cityItem = null;
                    Iterator<CardKey> iterator = items.iterator();
                    while(iterator.hasNext())
                    {
                        CardKey cardkey = iterator.next();
                        if(cardkey.type == 5)
                        {
                            cityItem = cardkey;
                            break;
                        }
                    }
                    if(cityItem != null)
                    {
                        EditFieldTask editfieldtask = new EditFieldTask(this);
                        editfieldtask.item = cityItem;
                        editfieldtask.newValue = city;
                        AsyncTaskUtils.executeTask(editfieldtask, new Void[0]);
                    }
                    return;
                }
            } else
            if(requestCode == 5)
            {
                // Refreshes through DelayedRefreshRunnable after a fixed 3000 ms.
                new Handler().postDelayed(new DelayedRefreshRunnable(this), 3000L);
            } else
            if(requestCode == 7)
            {
                String university = intent.getStringExtra("university");
                String department = intent.getStringExtra("department");
                String enterYear = intent.getStringExtra("enter_year");
                // A selectedIndex of -1 passes a null existing item, so the result adds a new
                // school instead of editing a row.
                saveEducationTask(selectedIndex != -1 ? adapter.getItem(selectedIndex) : null, 0, university, department, enterYear);
            } else
            if(requestCode == 8)
            {
                String keyWords = intent.getStringExtra("keyWords");
                saveEducationTask(selectedIndex != -1 ? adapter.getItem(selectedIndex) : null, 1, keyWords, null, null);
            } else
            if(requestCode == 9)
            {
                String keyWords = intent.getStringExtra("keyWords");
                int beginYear = intent.getIntExtra("response_begin_year", 0);
                int endYear = intent.getIntExtra("response_end_year", 0);
                // Example: a begin year of 2010 and no end extra are saved as "2010" and "0".
                saveWorkTask(selectedIndex != -1 ? adapter.getItem(selectedIndex) : null, keyWords, String.valueOf(beginYear), String.valueOf(endYear));
            } else
            if(requestCode == 6)
            {
                // ret 1 adds the id as unbound unless it is already listed; ret 0 removes it. Both
                // keep the entry's ids, store them as bind_values locally and redraw without reloading.
                int ret = intent.getIntExtra("ret", -1);
                if(ret == 1)
                {
                    String extType = intent.getStringExtra("ext_type");
                    String extId = intent.getStringExtra("ext_id");
                    ExternalIdMap externalidmap = buddyDetail.entry.getExternalIdSettings();
                    ArrayList<BuddyEntry.ExternalIdSetting> list;
                    // An existing list for the type is extended in place; otherwise a new empty
                    // list is put into the map under that type.
                    if(externalidmap.hasType(extType))
                    {
                        list = (ArrayList) externalidmap.get(extType);
                    } else
                    {
                        list = new ArrayList<BuddyEntry.ExternalIdSetting>();
                        externalidmap.put(extType, list);
                    }
                    boolean exists = false;
                    for(BuddyEntry.ExternalIdSetting externalidsetting : list)
                    {
                        // A duplicate is an exact contactValue match within the same type; a
                        // repeated id changes nothing and skips the refresh.
                        if(externalidsetting.contactValue.equals(extId))
                        {
                            exists = true;
                            break;
                        }
                    }
                    if(!exists)
                    {
                        BuddyEntry.ExternalIdSetting newSetting = new BuddyEntry.ExternalIdSetting();
                        newSetting.contactValue = extId;
                        newSetting.binded = false;
                        newSetting.bindType = extType;
                        list.add(newSetting);
                        // Serialising the map back through setExternalIds keeps the entry's string
                        // form in step before it is written as bind_values.
                        buddyDetail.entry.setExternalIds(externalidmap.toString());
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("bind_values", buddyDetail.entry.getExternalIds());
                        if(getRelationshipCallbacks() != null)
                            getRelationshipCallbacks().updateBuddy(this, contentvalues, buddyDetail.entry.accountId);
                        refresh(true, false);
                    }
                    return;
                }
                if(ret == 0)
                {
                    String extType = intent.getStringExtra("ext_type");
                    String extId = intent.getStringExtra("ext_id");
                    ExternalIdMap externalidmap = buddyDetail.entry.getExternalIdSettings();
                    // An id that is not present leaves both state and screen unchanged.
                    if(externalidmap.containsId(extType, extId))
                    {
                        externalidmap.removeId(extType, extId);
                        buddyDetail.entry.setExternalIds(externalidmap.toString());
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("bind_values", buddyDetail.entry.getExternalIds());
                        if(getRelationshipCallbacks() != null)
                            getRelationshipCallbacks().updateBuddy(this, contentvalues, buddyDetail.entry.accountId);
                        refresh(true, false);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // When the activity is hosted inside a parent activity, Back goes to the parent, which
        // decides what closes.
        if(getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        // Acts on the row at selectedIndex. Type 7 rows get the ResourceIds.cn message and others
        // ResourceIds.ko, and DeleteItemListener receives the row.
        CardKey cardkey = adapter.getItem(selectedIndex);
        int i = 7 == cardkey.type ? ResourceIds.cn : ResourceIds.ko;
        if(cardkey != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(i);
            builder.setPositiveButton(ResourceIds.da, new DeleteItemListener(this, cardkey));
            builder.setNegativeButton(ResourceIds.hP, new CancelDeleteListener(this));
            builder.create().show();
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Registered before the account check, so the finish() path registers it too; onDestroy
        // unregisters it in both cases.
        registerReceiver(updateReceiver, new IntentFilter("com.xiaomi.channel.common.UPDATE_NAMECARD"));
        // Without a valid logged-in account, the card closes and the launcher activity of the
        // mface package is routed to instead.
        if(XiaoMiJID.hasAccount(this) && XiaoMiJID.getInstance(this).isValid())
        {
            if(bundle != null)
            {
                if(bundle.containsKey("namecard_captured_image_path"))
                    capturedImagePath = bundle.getString("namecard_captured_image_path");
                if(bundle.containsKey("current_selected_photo_index"))
                    selectedPhotoIndex = bundle.getInt("current_selected_photo_index");
            }
            Intent intent = getIntent();
            account = intent.getStringExtra("account");
            // With no "account" extra, the card shows the user's own account.
            if(TextUtils.isEmpty(account))
                account = XiaoMiJID.getInstance(this).getUserAccount();
            selfAccount = XiaoMiJID.getInstance(this).getUserId();
            nick = intent.getStringExtra("nick");
            refer = intent.getStringExtra("refer");
            if(intent.hasExtra("config"))
                config = (NameCardInfo) intent.getSerializableExtra("config");
            // Feature 1 is Window.FEATURE_NO_TITLE; requestWindowFeature has to come before
            // setContentView, or Android throws.
            requestWindowFeature(1);
            setContentView(LayoutIds.aE);
            titleBar = (TitleBarCommon) findViewById(IdRes.eY);
            // Loads buddyDetail, and starts remote loading, before uuid and the title are taken
            // from it; headerLayout is still null here, so this refresh skips the header.
            refresh(false, true);
            // uuid comes from the loaded entry's account id; uploadIcons sends it and uses it to
            // build its URL.
            uuid = JIDUtils.getUuid(buddyDetail.entry.accountId);
            updateTitleView();
            BouncingListView bouncinglistview = getBouncingListView();
            BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this));
            headerLayout = NameCardUtils.inflateNameCard(this);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Same measuring as in refresh: AT_MOST the screen width, UNSPECIFIED height, then
            // bottom-aligned MATCH_PARENT by WRAP_CONTENT params.
            headerLayout.measure(View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, Integer.MIN_VALUE),
                    View.MeasureSpec.makeMeasureSpec(0, 0));
            int measuredHeight = headerLayout.getMeasuredHeight();
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -2, 80);
            headerLayout.setLayoutParams(layoutparams);
            bouncinglistview.setHeaderContent(bitmapdrawable, measuredHeight, headerLayout);
            setupTitleBackground();
            bouncinglistview.setOnCreateContextMenuListener(contextMenuListener);
            createEditDialog();
            // On the own card the right icon, with MyCardClickListener, shows only when
            // config.shareable; other cards get the menu icon only in the mface app.
            if(isSelfCard())
            {
                if(config.shareable)
                {
                    titleBar.setRightIconVisibility(View.VISIBLE);
                    titleBar.setRightIcon(DrawableResources.de, new MyCardClickListener(this));
                } else
                {
                    titleBar.setRightIconVisibility(View.INVISIBLE);
                }
            } else
            if(isMfaceApp())
            {
                titleBar.setRightIcon(DrawableResources.aK, new MenuClickListener(this));
            } else
            {
                titleBar.setRightIconVisibility(View.INVISIBLE);
            }
            // 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN.
            getWindow().setSoftInputMode(32);
            intentOperation = getIntent().getIntExtra("extra_intent_operation", -1);
            // Runs last, so whatever it opens finds the list, adapter and edit dialog already
            // built.
            handleMenuAction(intentOperation);
        } else
        {
            finish();
            Intent launcherIntent = new Intent();
            launcherIntent.setComponent(new ComponentName("com.xiaomi.channel_mface",
                    "com.xiaomi.channel.ui.ChannelLauncherActivity"));
            ActionRoutingUtils.route(this, launcherIntent);
        }
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Key-down is consumed so that the context menu dialog is opened only
        // on key-up.
        return isMfaceApp() && KeyEvent.KEYCODE_MENU == keyCode ? true : super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent)
    {
        boolean handled;
        if(isMfaceApp() && KeyEvent.KEYCODE_MENU == keyCode)
        {
            // Pairs with onKeyDown: only the key-up of the menu key opens the dialog.
            showContextMenuDialog();
            handled = true;
        } else
        {
            handled = super.onKeyUp(keyCode, keyevent);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        // The position counts header rows; subtracting them gives the adapter index, and a click
        // on a header gives a negative index, which is ignored.
        selectedIndex = position - getBouncingListView().getHeaderViewsCount();
        if(selectedIndex >= 0)
        {
            CardKey item = adapter.getItem(selectedIndex);
            // Other people's cards react only to type 19 and 14 rows; the own card reacts to every
            // type handled below.
            if(isSelfCard() || item.type == 19 || item.type == 14)
            {
                switch(item.type)
                {
                case 3:
                {
                    StatisticUtils.recordAction(this, 2231);
                    Intent intent = new Intent(this, BindAccessActivity.class);
                    intent.putExtra("ext_type", "EM");
                    intent.putExtra("ext_id", item.label.second);
                    intent.putExtra("ext_entry", buddyDetail.entry);
                    if(item.tag != null)
                    {
                        intent.putExtra("ext_binded", ((Boolean) item.tag).booleanValue());
                        // ext_last_binded is true only when this email is bound and is the only
                        // bound "EM" id; the tag must be a Boolean for these casts.
                        intent.putExtra("ext_last_binded",
                                ((Boolean) item.tag).booleanValue() && countBoundSettings("EM") == 1);
                    }
                    startActivityForResult(intent, 6);
                    return;
                }

                case 4:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String as[] = getResources().getStringArray(CommonResources.z);
                    // 0 = male, 1 = female, -1 = nothing selected
                    int checkedIndex = 1;
                    if(!TextUtils.isEmpty(buddyDetail.entry.gender))
                    {
                        // The stored gender picks the first option when it equals a fixed literal,
                        // "M" or as[0], or is a prefix of as[0]. The second option is matched the
                        // same way and keeps checkedIndex 1, and a non-empty gender that matches
                        // neither gets -1.
                        if(buddyDetail.entry.gender.equals("\u7537") || buddyDetail.entry.gender.equals("M") || buddyDetail.entry.gender.equals(as[0])
                                || as[0].startsWith(buddyDetail.entry.gender))
                            checkedIndex = 0;
                        else
                        if(!buddyDetail.entry.gender.equals("\u5973") && !buddyDetail.entry.gender.equals("F")
                                && !buddyDetail.entry.gender.equals(as[1]) && !as[1].startsWith(buddyDetail.entry.gender))
                            checkedIndex = -1;
                    } else
                    {
                        checkedIndex = -1;
                    }
                    selectedChoice = -1;
                    builder.setSingleChoiceItems(CommonResources.z, checkedIndex, new GenderChoiceListener(this));
                    builder.setPositiveButton(ResourceIds.lC, new GenderConfirmListener(this, checkedIndex, item));
                    builder.setNegativeButton(ResourceIds.hP, null);
                    builder.show();
                    return;
                }

                case 5:
                    startActivityForResult(new Intent(this, FindCityActivity.class), 4);
                    return;

                case 6:
                {
                    Date date = null;
                    boolean useDefaultDate = true;
                    if(!TextUtils.isEmpty(item.label.second))
                    {
                        try
                        {
                            // Example: "1985-03-02" parses and is preselected, while "03/02/1985"
                            // throws, is logged, and the default date is used.
                            date = DATE_FORMAT.parse(item.label.second);
                            useDefaultDate = false;
                        }
                        catch(ParseException parseexception)
                        {
                            MyLog.d("Wrong date format:" + (String) item.label.second);
                            date = null;
                        }
                    }
                    if(useDefaultDate)
                    {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months are 0-based, so this default date is 15 July 1990.
                        calendar.set(1990, 6, 15);
                        date = calendar.getTime();
                    }
                    showBirthdayPicker(date);
                    return;
                }

                case 7:
                    // Rows labelled ResourceIds.iM open the university picker and ResourceIds.is
                    // the high-school picker; any other type 7 row falls through to
                    // showPhotoSourceDialog.
                    if(item.label.first.equals(getString(ResourceIds.iM)))
                    {
                        StatisticUtils.recordAction(this, 2228);
                        startUniversityActivity(item.label.second);
                        return;
                    }
                    if(item.label.first.equals(getString(ResourceIds.is)))
                    {
                        StatisticUtils.recordAction(this, 2229);
                        startHighSchoolActivity(item.label.second);
                        return;
                    }
                    showPhotoSourceDialog();
                    return;

                case 8:
                    // adding is false here, so editing an existing company skips the 5-company
                    // limit.
                    startBlurInputActivity(item.label.second, false);
                    return;

                case 9:
                    // A null label becomes empty text before the symbols are replaced;
                    // ResourceIds.en is the hint for type 9 rows.
                    showSmileyEditDialog(SmileyParser.getInstance()
                            .replaceSymbols(item.label.second == null ? "" : (String) item.label.second, 2).toString(),
                            ResourceIds.en);
                    return;

                case 14:
                {
                    if(isSelfCard())
                    {
                        // On the own card, a row with no phone opens BindAccessPhoneActivity and a
                        // row with a phone opens BindAccessActivity for "PH"; both report back as
                        // request 6.
                        if(TextUtils.isEmpty(item.label.second))
                        {
                            StatisticUtils.recordAction(this, 2230);
                            startActivityForResult(new Intent(this, BindAccessPhoneActivity.class), 6);
                            return;
                        }
                        Intent intent = new Intent(this, BindAccessActivity.class);
                        intent.putExtra("ext_type", "PH");
                        intent.putExtra("ext_id", item.label.second);
                        intent.putExtra("ext_entry", buddyDetail.entry);
                        if(item.tag != null)
                        {
                            intent.putExtra("ext_binded", ((Boolean) item.tag).booleanValue());
                            intent.putExtra("ext_last_binded",
                                    ((Boolean) item.tag).booleanValue() && countBoundSettings("PH") == 1);
                        }
                        startActivityForResult(intent, 6);
                        return;
                    }
                    // On other cards the number is not called directly: ACTION_DIAL only opens the
                    // dialer with the tel: URI filled in. The assert requires the card to be
                    // dialable.
                    CommonUtils.assertTrue(NameCardUtils.isDialable(buddyDetail));
                    Uri uri = Uri.parse("tel:" + (String) item.label.second);
                    Intent intent = new Intent("android.intent.action.DIAL", uri);
                    if(CommonUtils.isIntentAvailable(getBaseContext(), intent))
                    {
                        startActivity(intent);
                        return;
                    }
                    Toast.makeText(getBaseContext(), ResourceIds.fN, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Types 17 and 19 leave the switch and reach editSelectedItem; every other case
                // returns before it.
                case 17:
                    break;

                case 19:
                    StatisticUtils.recordAction(this, 2237);
                    break;

                case 20:
                    showSmileyEditDialog(SmileyParser.getInstance()
                            .replaceSymbols(item.label.second == null ? "" : (String) item.label.second, 2).toString(),
                            ResourceIds.bw);
                    return;

                default:
                    return;
                }
                editSelectedItem();
            }
        }
    }

    @Override
    protected void onPause()
    {
        CURRENT_ACCOUNT = "";
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The own card is fully reloaded, including remote data, on every resume, for example
        // after returning from a bind activity.
        CURRENT_ACCOUNT = account;
        if(isSelfCard())
            refresh(true, true, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Both keys are written only when a capture path exists, so selectedPhotoIndex is
        // otherwise lost when the activity is recreated.
        if(!TextUtils.isEmpty(capturedImagePath))
        {
            bundle.putString("namecard_captured_image_path", capturedImagePath);
            bundle.putInt("current_selected_photo_index", selectedPhotoIndex);
        }
    }

    @Override
    protected void onStart()
    {
        // A shared or missing SD card shows ResourceIds.lz; otherwise low storage shows
        // ResourceIds.lL. The activity starts in every case.
        if(!CommonUtils.isSdCardShared() && !CommonUtils.isSdCardMissing())
        {
            if(CommonUtils.isStorageLow())
                Toast.makeText(getApplicationContext(), getString(ResourceIds.lL), Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getApplicationContext(), getString(ResourceIds.lz), Toast.LENGTH_SHORT).show();
        }
        super.onStart();
    }
}
