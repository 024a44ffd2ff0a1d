/*
 * Static helpers for a messaging client. They read friend relations from a compact relation string
 * and map sex strings and third-party account types to codes and labels. They check device
 * features through package lookups and reflection on system properties. They also encrypt and
 * decrypt short strings with the app's RSA keys through KeyReader, prepare image attachments
 * before sending, wipe all per-account data, and convert boxed lists to arrays. The class is
 * abstract and every member is static, so it keeps no per-object state. getFriendRelation depends
 * on getThirdPartyType and getThirdPartyName using the same type numbers, 1 to 10.
 */
package com.xiaomi.channel.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.MD5CacheContentProvider;
import com.xiaomi.channel.providers.OutboxMessageProvider;
import com.xiaomi.channel.providers.SmsDatabaseHelper;
import com.xiaomi.channel.providers.UploadedContactsContentProvider;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.Base64Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.regex.Pattern;

public abstract class MLCommonUtils {
    public static final int SEX_MALE_CODE = 1;
    public static final int SEX_FEMALE_CODE = 2;
    public static final int SEX_UNKNOWN_CODE = 3;
    public static final String MALE = "男";
    public static final String FEMALE = "女";
    public static final int DEFAULT_MODE = 2;
    public static final int COMPRESS_THRESHOLD = 100 * 1024; // 100K
    /**
     * The number must start with a nonzero digit, so "miid:102" matches but "miid:0" and "miid:"
     * do not.
     */
    public static final Pattern MIID_PATTERN = Pattern.compile("miid:[1-9]{1}[0-9]{0,}");
    /**
     * The prefix must be followed by a number that starts with a nonzero digit; anything may come
     * after that number.
     */
    public static final Pattern MSG_TO_PATTERN = Pattern.compile("msgto://[1-9]{1}[0-9]{0,}.*");
    public static final Pattern PUT_TXT_PATTERN = Pattern.compile("puttxt://[1-9]{1}[0-9]{0,}.*");
    public static final Pattern AT_NAME_PATTERN = Pattern.compile("@(.+?)<([1-9]{1}[0-9]{0,})>");
    /**
     * The groups are reversed compared with AT_NAME_PATTERN: group 1 is the id taken from the
     * friend link and group 2 is the link text.
     */
    public static final Pattern AT_LINK_PATTERN = Pattern.compile("@<a href=\"friend://([1-9]{1}[0-9]{0,})\">(.+?)(</a>)");

    /**
     * 返回第三方账号的类型对应的名字
     * @param type 第三方账号的类型
     */
    static public String getThirdPartyName(Context context, int type) {
        // Types 1 to 10 are the same numbers that getThirdPartyType returns. Any other type leaves
        // resId at 0, and the method returns null instead of reading a string.
        int resId = 0;
        switch (type) {
        case 1:
            resId = R.string.PH;
            break;
        case 2:
            resId = R.string.GM;
            break;
        case 3:
            resId = R.string.EM;
            break;
        case 4:
            resId = R.string.QQ;
            break;
        case 5:
            resId = R.string.MSN;
            break;
        case 6:
            resId = R.string.SINA;
            break;
        case 7:
            resId = R.string.RR;
            break;
        case 8:
            resId = R.string.KX;
            break;
        case 9:
            resId = R.string.FB;
            break;
        case 10:
            resId = R.string.TT;
            break;
        default:
            break;
        }
        String name = null;
        if (resId != 0) {
            name = context.getString(resId);
        }
        return name;
    }
    
    /**
     * The buddy's tags, kept comma-separated, as one line for display: empty tags are dropped.
     */
    public static String formatTags(Context context, String tags) {
        // Null or empty input gives "". For "a, ,b" the split yields three parts, the blank one is
        // dropped, and the result is "a, b".
        if (TextUtils.isEmpty(tags)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags.split(",")) {
            if (!TextUtils.isEmpty(tag.trim())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(tag.trim());
            }
        }
        return sb.toString();
    }

    /**
     * get friend relation between local user and a remote buddy.
     */
    public static FriendRelation getFriendRelation(Context context, String remoteBuddy) {
        int minFt;

        // An empty relation string counts as a standard friend with this label.
        String miliaoF = context.getString(R.string.miliao_friend);

        if (TextUtils.isEmpty(remoteBuddy)) {
            return new FriendRelation(FriendRelation.FriendType.standard, miliaoF);
        }

        // Marks a relation seen from the local user's side: a single part containing "ik" gets the
        // i_have_ta wording, and any other single part gets the ta_has_me wording.
        String ltype = "ik";

        int boundary = remoteBuddy.indexOf('|');
        String leftPart;
        String rightPart;
        String label;

        // This check runs before any splitting, so a string containing "LIKE" anywhere is a colike
        // relation whatever else it holds.
        if (remoteBuddy.contains("LIKE")) {
            String likeF = context.getString(R.string.friend_relation_colike);
            return new FriendRelation(FriendRelation.FriendType.colike, likeF);
        }

        // now remoteBuddy only contains one relation
        if (boundary < 0) {
            // Example: "ikEM" has no '|', contains "ik" and maps to type 3, giving the i_have_ta
            // label with the EM name and the type email.
            int type = MLCommonUtils.getThirdPartyType(remoteBuddy);
            if (remoteBuddy.contains(ltype)) {
                label = context.getString(R.string.i_have_ta, MLCommonUtils.getThirdPartyName(context,
                        type));
            } else {
                label = context.getString(R.string.ta_has_me, MLCommonUtils.getThirdPartyName(context,
                        type));
            }
            minFt = type;
        } else {
            // pick out the MIN and MAX relation.
            leftPart = remoteBuddy.substring(0, boundary);
            // The right part keeps the '|' itself, and only the first '|' splits, so any later
            // relations all fall into the right part.
            rightPart = remoteBuddy.substring(boundary);
            // Example: "EM|PH" gives left 3 and right 1. Since 3 is not less than 1, the last
            // branch picks the ta_has_me label with the PH name and sets minFt to 1, which becomes
            // phone. The smaller type always ends up in minFt.
            int leftType = MLCommonUtils.getThirdPartyType(leftPart);
            int rightType = MLCommonUtils.getThirdPartyType(rightPart);
            // When both sides have the same type, types 1, 2 and 3 get fixed contact or email
            // labels instead of the i_have_ta wording.
            if (leftType == rightType) {
                if (1 == leftType) {
                    label = context.getString(R.string.contact_friend);

                } else if (leftType == 3 || leftType == 2) {
                    label = context.getString(R.string.email_friend);

                } else {
                    label = context.getString(R.string.i_have_ta, MLCommonUtils.getThirdPartyName(
                            context, leftType));
                }
                minFt = leftType;
            } else if (leftType < rightType) {
                label = context.getString(R.string.i_have_ta, MLCommonUtils.getThirdPartyName(context,
                        leftType));
                minFt = leftType;
            } else {
                label = context.getString(R.string.ta_has_me, MLCommonUtils.getThirdPartyName(
                        context, rightType));
                minFt = rightType;
            }
        }

        FriendRelation.FriendType ft;
        // minFt is 0 when no known tag was found, which ends as other; FriendRelation then drops
        // the label, which was built from a null name.
        if (1 == minFt) {
            ft = FriendRelation.FriendType.phone;
        } else if (minFt == 3 || minFt == 2) {
            ft = FriendRelation.FriendType.email;
        } else if (4 <= minFt && minFt <= 10) {
            ft = FriendRelation.FriendType.sns;
        } else {
            ft = FriendRelation.FriendType.other;
        }

        return new FriendRelation(ft, label);
    }

    /**
     * 通过第三方账号类型组成的字符串，返回第三方账号的类型
     * @param str 第三方账号类型组成的字符串
     */
    static public int getThirdPartyType(String str) {
        // Tags are tested in a fixed order and the first one found wins, so a string holding both
        // "PH" and "QQ" is type 1. The test is case-sensitive, and no match returns 0.
        int type = 0;
        if (str.contains("PH")) {
            type = 1;
        } else if (str.contains("GM")) {
            type = 2;
        } else if (str.contains("EM")) {
            type = 3;
        } else if (str.contains("QQ")) {
            type = 4;
        } else if (str.contains("MSN")) {
            type = 5;
        } else if (str.contains("SINA")) {
            type = 6;
        } else if (str.contains("RR")) {
            type = 7;
        } else if (str.contains("KX")) {
            type = 8;
        } else if (str.contains("FB")) {
            type = 9;
        } else if (str.contains("TT")) {
            type = 10;
        }

        return type;
    }

    static public boolean hasMiAuthAccount(Context context) {
        final Account[] accounts = AccountManager.get(context).getAccountsByType("com.miui.auth");
        // True only when at least one account of the named type exists and isMiTalkEnabled also
        // returns true.
        return accounts.length > 0 ? isMiTalkEnabled(context) : false;
    }

    /**
     * Only the MIUI launcher shows an application's unread count on its icon.
     */
    static public boolean isLauncherUnreadCountSupported(Context context) {
        // Resolves the default home-screen activity and compares its package name with the one
        // named here.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && "com.miui.home".equals(info.activityInfo.packageName);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is reported
     * as false.
     */
    static public boolean hasMiCloudService(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo("com.miui.cloudservice",
                    16384) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    static public boolean isMiTalkSupported(Context context) {
        // Test-server builds never report support, whatever the device.
        if (BuildSettings.IS_TEST_SERVER) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.miui.cloudservice",
                    16384);
            if (packageInfo == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        
        // SystemProperties is not public API, so it is reached by reflection. Any failure there,
        // or a property value that is missing or empty, gives false.
        try {
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod(
                    "get", String.class);
            Object value = getMethod.invoke(null, "persist.sys.mitalk.enable");
            return value instanceof String && !TextUtils.isEmpty((String)value); 
        } catch (Exception ex) {
            return false;
        }
    }
    
    static public boolean isMiTalkEnabled(Context ctx) {
        // Test-server and debug builds fall through to the final return and so always get false.
        // Product builds need both the boolean property to be true and the package to be
        // installed.
        if (BuildSettings.IS_TEST_SERVER || BuildSettings.IS_DEBUG) {
            // debug
        } else {
            // product
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method getMethod = clz.getMethod("getBoolean", String.class,
                        boolean.class);
                Object v = getMethod.invoke(null, "persist.sys.mitalk.enable",
                        Boolean.FALSE);
                // Boolean.TRUE.equals also rejects a null result from the reflective call.
                if (!Boolean.TRUE.equals(v)) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            try {
                return ctx.getPackageManager().getPackageInfo(
                        "com.miui.cloudservice",
                        16384) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    static public boolean isFriendBuddy(Context ctx, String account) {
        BuddyEntry buddyEntry = BuddyCache.getByAccount(account, ctx);
        // Buddy types 15 and 14 both count as friends, and an account missing from BuddyCache
        // gives false.
        return buddyEntry != null
                && (buddyEntry.buddyType == 15 ||
                        buddyEntry.buddyType == 14);
    }

    public static String toXiaomiEmail(String account) {
        // Appends a fixed mail domain without checking the account, so a null account becomes
        // "null" followed by the suffix.
        return account + "@xiaomi.com";
    }

    public static String normalizeSex(Context ctx, String sexS) {
        // Null becomes "", and a string that matches neither sex is returned unchanged.
        if (sexS == null) {
            sexS = "";
        } else {
            String[] array = ctx.getResources().getStringArray(R.array.namecard_sex_choices);
            // The resource array must hold exactly two choices, male first and female second, and
            // both this method and getSexCode rely on that order.
            CommonUtils.assertTrue(array.length == 2);
            // Accepts the male character, "M", the localized choice, or any string starting with
            // the character. Male is tested first, so "M" becomes array[0].
            if (sexS.equals(MALE) || sexS.equals("M") || sexS.equals(array[0])
                    || sexS.startsWith(MALE)) {
                sexS = array[0];
            } else if (sexS.equals(FEMALE) || sexS.equals("F") || sexS.equals(array[1])
                    || sexS.startsWith(FEMALE)) {
                sexS = array[1];
            }
        }
        return sexS;
    }

    /**
     * Uses the same matching as normalizeSex but yields SEX_MALE_CODE, SEX_FEMALE_CODE or
     * SEX_UNKNOWN_CODE. Null and unmatched strings both give unknown.
     */
    public static int getSexCode(Context ctx, String sexS) {
        int code;
        if (sexS == null) {
            code = SEX_UNKNOWN_CODE;
        } else {
            String[] array = ctx.getResources().getStringArray(R.array.namecard_sex_choices);
            CommonUtils.assertTrue(array.length == 2);
            if (sexS.equals(MALE) || sexS.equals("M") || sexS.equals(array[0])
                    || sexS.startsWith(MALE)) {
                code = SEX_MALE_CODE;
            } else if (sexS.equals(FEMALE) || sexS.equals("F") || sexS.equals(array[1])
                    || sexS.startsWith(FEMALE)) {
                code = SEX_FEMALE_CODE;
            } else {
                code = SEX_UNKNOWN_CODE;
            }
        }
        return code;
    }

    /**
     * Returns the RSA ciphertext as Base64 text. It returns null when the key cannot be loaded or
     * encryption throws; those errors are logged, not rethrown.
     */
    public static String encryptWithPublicKey(String cs, Context ctx) {
        KeyReader kr = new KeyReader();
        PublicKey publicKey = null;
        try {
            publicKey = kr.loadPublicKey(ctx);
        } catch (InvalidKeySpecException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        }

        byte[] result = null;
        if (publicKey != null) {
            // getBytes uses the platform default charset, and decryptWithPrivateKey rebuilds the
            // string with the same default, so both ends must share it.
            byte[] bytes = cs.getBytes();
            try {
                result = SecurityUtil.encrypt(bytes, publicKey);
            } catch (Exception e) {
                MyLog.error(e);
            }
        }

        if (result != null) {
            return new String(Base64Util.encode(result));
        }

        return null;
    }

    /**
     * Reverses encryptWithPublicKey: it Base64-decodes the text, decrypts it with the key from the
     * private key resource, and rebuilds a string. Any exception is logged and gives null.
     */
    public static String decryptWithPrivateKey(String cs, Context ctx) {
        KeyReader kr = new KeyReader();
        PrivateKey privateKey = null;
        try {
            privateKey = kr.loadPrivateKey(ctx);
        } catch (InvalidKeySpecException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        }

        byte[] result = null;
        try {
            result = SecurityUtil.decrypt(Base64Util.decode(cs), privateKey);
        } catch (Exception e) {
            MyLog.error(e);
        }
        return result != null ? new String(result) : null;
    }

    public static String buildUserKey() {
        CommonApplication context = AppGlobals.getApplication();
        StringBuilder sb = new StringBuilder();

        String account = XiaoMiAccount.getInstance(context).getAccountName();

        sb.append(account);
        sb.append(XiaoMiAccount.getInstance(context).getToken());
        sb.append("_");
        sb.append("LINK_SALT_PLACEHOLDER");

        // The key is the first five characters of the MD5 of the account, the token, "_" and a
        // fixed salt, so it changes whenever the token changes. The template receives the account
        // first and this key second.
        String key = CommonUtils.md5(sb.toString()).substring(0, 5);

        return String.format(NetworkEndpoints.emailLinkTemplate, account, key);
    }
    
    public static void showPasswordDialog(final Activity activity, String title, String tip,
            final SetPasswordResult setPasswordResult) {
        // Builds the password prompt from its layout. The OK listener receives the input field,
        // the dialog and the callback, so it can check the entry and report the outcome.
        final Dialog dialog = new Dialog(activity, R.style.Theme_NoTitleDialog);
        dialog.setContentView(R.layout.input_password_dlg);
        TextView titleTextView = (TextView) dialog
                .findViewById(R.id.main_header);
        titleTextView.setText(title);
        TextView tipTextView = (TextView) dialog.findViewById(R.id.message);
        tipTextView.setText(tip);

        // forget pwd.
        TextView forgetPwd = (TextView) dialog.findViewById(R.id.forget_pwd);
        String fp = activity.getString(R.string.forget_pwd);
        fp += activity.getString(R.string.click_to_recall);
        // The text is the two strings joined, with only the click_to_recall part made clickable.
        // The whole view also gets its own click listener.
        forgetPwd.setText(CommonUtils.makeClickable(fp,
                activity.getString(R.string.click_to_recall),
                new LoginClickListener(activity)));
        forgetPwd.setOnClickListener(new LoginLinkClickListener(activity));

        // input.
        final EditText inputEditText = (EditText) dialog.findViewById(R.id.input);

        // ok.
        View okButton = dialog.findViewById(R.id.ok_btn);
        final PasswordVerifyClickListener ok = new PasswordVerifyClickListener(
                inputEditText, activity, dialog, setPasswordResult);
        okButton.setOnClickListener(ok);

        // cancel button.
        View cancelButton = dialog.findViewById(R.id.cancel_btn);
        DialogDismissListener cancel = new DialogDismissListener(dialog);
        cancelButton.setOnClickListener(cancel);
        dialog.show();
    }
    
    /**
     * 清空账户相关的设置，记得清空数据库，我靠
     * 
     * @param ctx Context
     */
    public static void clearAllUserData(Context ctx) {
        // Clears the default preferences and three named preference files, then resets the account
        // singleton and the buddy cache, and finally recreates or clears the databases.
        MyLog.info("删除所有preference的内容");
        PreferenceUtils.clearPreferences(PreferenceManager
                .getDefaultSharedPreferences(ctx));
        PreferenceUtils.clearPreferences(ctx.getSharedPreferences("account", Context.MODE_PRIVATE));
        PreferenceUtils.clearPreferences(ctx.getSharedPreferences(
                "XiaoMi User Info", Context.MODE_PRIVATE));
        PreferenceUtils.clearPreferences(ctx.getSharedPreferences("renren_sdk_config", Context.MODE_PRIVATE));
        XiaoMiAccount.reset();
        
        BuddyCache.clearAll();

        MyLog.info("删除所有数据库内容");

        SmsDatabaseHelper.recreate(ctx);
        OutboxMessageProvider.OutboxMessageDatabaseHelper.recreate(ctx);
        UploadedContactsContentProvider.UploadedContactsDatabaseHelper.recreate(ctx);
        MD5CacheContentProvider.clearData(ctx);
    }

    /**
     * Only image attachments whose url does not map to media type 17 are touched. Mode 1 copies
     * the file into the media directory for type 2 and compresses it there. Mode 2 compresses the
     * file at file.title in place when it exceeds COMPRESS_THRESHOLD. Other modes do nothing.
     */
    public static void processAttachment(Attachment file, int type, int mode) throws IOException {
        if (needsConversion(file, type)) {
            if (1 == mode) {
                // Only the six listed suffix spellings count, so "a.Jpg" still takes this branch
                // and is renamed.
                if (!file.location.endsWith("jpg") && !file.location.endsWith("JPG")
                        && !file.location.endsWith("png")
                        && !file.location.endsWith("PNG") && !file.location.endsWith("jpeg")
                        && !file.location.endsWith("JPEG")) {
                    // suffix not correct
                    File source = new File(file.title);

                    // A location with no '.' keeps its whole name before the ".jpg" suffix.
                    int index = file.location.lastIndexOf('.');
                    // Example: "photo.bmp" becomes "photo.jpg" before the copy is made under that
                    // name.
                    file.location = (index < 0 ? file.location : file.location.substring(0, index)) + ".jpg";
                    String newPath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2),
                            file.location);

                    File target = new File(newPath);
                    CommonUtils.copyFile(source, target);
                    updateAttachmentFile(file, newPath, 2);
                } else {
                    // suffix is correct
                    if (file.size > COMPRESS_THRESHOLD) {
                        //如果文件大于100k， 就进行压缩
                        File source = new File(file.title);
                        // Files with correct suffixes at or below COMPRESS_THRESHOLD bytes skip
                        // this block and are left as they are.
                        String newPath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(
                                2), file.location);

                        File target = new File(newPath);
                        CommonUtils.copyFile(source, target);
                        updateAttachmentFile(file, newPath, 2);
                    }
                }
            } else if (2 == mode && file.size > COMPRESS_THRESHOLD) {
                updateAttachmentFile(file, file.title, 2);
            }
        }
    }

    private static void updateAttachmentFile(Attachment file, String newPath, int type) {
        // The attachment's path, name and size are refreshed only when compressImage reports
        // success; otherwise they keep their previous values.
        if (CommonUtils.compressImage(newPath, type)) {
            File f = new File(newPath);
            file.title = f.getAbsolutePath();
            file.location = f.getName();
            file.size = f.length();
        }
    }

    public static boolean needsConversion(Attachment file, int mediaType) {
        // True for image media types unless the url maps to media type 17.
        return MediaTypeChecker.isImageType(mediaType)
                && MediaTypes.getMediaType(file.url) != 17;
    }

    public static boolean isMotorolaDevice() {
        // The checks run in order: exact model names first, then any model starting with "HS-",
        // then the exact brand "moto". All comparisons are case-sensitive.
        String[] motRUModel = {"MB525", "ME525", "ME525+", "ME722", "ME811", "MotoA953",
                "HS-U8", "HS-E910", "S8600", "EG900", "HS-EG900" };
        String[] motBrand = {"moto" };
        for (String a : motRUModel) {
            if (a.equals(android.os.Build.MODEL)) {
                return true;
            }
        }
        if (android.os.Build.MODEL.startsWith("HS-")) {
            return true;
        }
        for (String a : motBrand) {
            if (a.equals(android.os.Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOversizedImage(Context context, Uri contentUri) {
        // resolveUriPaths returns the file path at index 0 and the MIME type at index 1.
        String[] pathAndMime = AttachmentUtil.resolveUriPaths(context, 2,
                contentUri);
        int mimeType = MediaTypes.getMediaType(pathAndMime[1]);

        if (mimeType == 17) {
            MyLog.info("the image mime type and file path is : " + pathAndMime[1] + ", "
                    + pathAndMime[0]);
            File file = new File(pathAndMime[0]);
            MyLog.info("The length of the image selected is : " + file.length());
            // Only media type 17 is size-checked, and 2097152 bytes or more counts as oversized. A
            // missing file reports length 0, so it is never oversized.
            if (file.length() >= 2097152L) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static File getExternalCacheDirectory(Context context) {
        // Returns null when the SD card is unavailable. Above ECLAIR_MR1 it returns the platform's
        // app cache directory; otherwise it returns a miliao folder at the storage root, which
        // this method does not create.
        if (CommonUtils.isSdCardUnavailable()) {
            return null;
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            return context.getExternalCacheDir();
        } else {
            return new File(Environment.getExternalStorageDirectory().
                    getAbsolutePath() + File.separator + "miliao" + File.separator);
        }
    }
    
    /**
     * Unboxes each element, so a null element throws NullPointerException; an empty list gives an
     * empty array.
     */
    public static long[] toLongArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            result[i] = list.get(i);
        }
        return result;
    }
    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            result[i] = list.get(i);
        }
        return result;
    }
    public static String[] toStringArray(List<String> list) {
        String[] result = new String[list.size()];
        // The array is already sized to the list, so toArray fills it and it is returned directly.
        list.toArray(result);
        return result;
    }

    /**
     * The page that an invitation links to, on the application host.
     */
    public static String getInviteUrl() {
        return "http://" + NetworkEndpoints.appHost + "/";
    }

    /**
     * True when the user node's buddy is on the blacklist (buddy type 14).
     */
    public static boolean isBlocked(Context context, String account) {
        // The account is turned into a full JID before the lookup, unlike isFriendBuddy, which
        // looks up the account as given.
        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(account), context);
        return buddy != null && buddy.buddyType == 14;
    }

    /**
     * showPasswordDialog passes this callback unchanged to the OK button's listener.
     */
    public interface SetPasswordResult {
            public void onResult(boolean successful);
        }
}
