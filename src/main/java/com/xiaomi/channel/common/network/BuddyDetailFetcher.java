/*
 * Fetches one buddy's profile from the server and turns the JSON reply into a BuddyEntryDetail.
 * fetchBuddyDetail builds the request from the current account's uuid and the buddy's uuid, checks
 * the reply's "S" status, and passes the raw text to parseBuddyDetail, which parses it again and
 * copies fields onto the detail's entry. Callers get a Pair of the detail (or null) and a status
 * code. Parsing also has side effects: it may update the nickname held by XiaoMiJID, fire
 * RelationshipCallbacks and store a country preference when the buddy is the current account.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyDetailFetcher {
    /**
     * Status codes carried in the Pair's second element; success is the literal 0, RESULT_EMPTY
     * (1) covers both "no data" and caught failures, and RESULT_ERROR (2) is kept for a readable
     * reply whose "S" is not ok.
     */
    public static int RESULT_EMPTY = 1;
    public static int RESULT_ERROR = 2;
    
    /**
     * ifModifiedSince is sent as the "timestamp" parameter; when the server answers with R equal
     * to 304, parseBuddyDetail returns null and this method reports RESULT_EMPTY.
     */
    public static Pair<BuddyEntryDetail, Integer> fetchBuddyDetail(BuddyEntry buddyEntry, long ifModifiedSince, final boolean notify) {
        CommonApplication context = AppGlobals.getApplication();
        String mJid = XiaoMiJID.getInstance(context).getUuid();
        String fJid = JIDUtils.toUuid(buddyEntry.accountId);

        String url = String.format(NetworkEndpoints.friendUrlV36, mJid, fJid);

        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);

            params.add(new BasicNameValuePair("uuid", mJid));
            params.add(new BasicNameValuePair("friend", fJid));
            params.add(new BasicNameValuePair("timestamp", Long.toString(ifModifiedSince)));

            String res = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
            // A null or empty body counts as no data, not as an error.
            if (TextUtils.isEmpty(res)) {
                return new Pair<BuddyEntryDetail, Integer>(null, RESULT_EMPTY);
            } else {
                JSONObject jsonObj = new JSONObject(res);
                // A reply without an "S" key makes getString throw JSONException, which is caught
                // below and ends in RESULT_EMPTY.
                if ("ok".equalsIgnoreCase(jsonObj.getString("S"))) {
                    BuddyEntryDetail bd = parseBuddyDetail(context, buddyEntry, res, notify);
                    if (bd != null) {
                        return new Pair<BuddyEntryDetail, Integer>(bd, 0);
                    } else {
                        return new Pair<BuddyEntryDetail, Integer>(null, RESULT_EMPTY);
                    }
                } else {
                    return new Pair<BuddyEntryDetail, Integer>(null, RESULT_ERROR);
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        // Reached only after a caught exception has been logged.
        return new Pair<BuddyEntryDetail, Integer>(null, RESULT_EMPTY);
    }
    
    /**
     * Content must be the whole reply object with "S" and "R"; keys absent from R leave the
     * entry's current values. Returns null when S is not ok or R is 304, and a missing or
     * non-object R otherwise makes getJSONObject throw JSONException to the caller.
     */
    protected static BuddyEntryDetail parseBuddyDetail(Context context, BuddyEntry buddyEntry, String content, boolean notify) throws JSONException {
        String mJid = XiaoMiJID.getInstance(context).getUuid();
        String fJid = JIDUtils.toUuid(buddyEntry.accountId);
        
        BuddyEntryDetail detail = new BuddyEntryDetail(buddyEntry);
        JSONObject jsonObj = new JSONObject(content);
        if ("ok".equalsIgnoreCase(jsonObj.getString("S"))) {
            if(jsonObj.optInt("R") == 304) {//R若为304，则数据未更新
                detail = null;
            } else {
                JSONObject result = jsonObj.getJSONObject("R");
                
                // change nickname
                String nickname = result.optString("nickname");
                
                // change nick name
                if (!TextUtils.isEmpty(nickname) && !nickname.equals(detail.entry.nickname)) {
                    detail.entry.nickname = nickname;
                    
                    // Type 4 entries also push the new nickname into XiaoMiJID when
                    // XiaoMiJID.exists reports an account; an empty or unchanged nickname leaves
                    // both untouched.
                    if (detail.entry.buddyType == 4 && XiaoMiJID.exists(context)) {
                        XiaoMiJID.getInstance(context).setNickname(nickname);
                    }
                }
                
                // This account id always gets type 114, and any "r" value in the reply is ignored.
                if ("114@xiaomi.com".equalsIgnoreCase(buddyEntry.accountId)) {
                    detail.entry.buddyType = 114;
                } else {
                    // Each recognised "r" code, compared case-insensitively, sets a buddy type and
                    // forces notify to true, so the callback fires even when the caller passed
                    // false; an unrecognised code changes neither. For example "REQ2" gives type
                    // 16 and a notification.
                    if (result.has("r")) {
                        String r = result.getString("r");
                        if (r.equalsIgnoreCase("fr")) {
                            detail.entry.buddyType = 1;
                            notify = true;
                        } else if (r.equalsIgnoreCase("ik")) {
                            detail.entry.buddyType = 6;
                            notify = true;
                        } else if (r.equalsIgnoreCase("km")) {
                            detail.entry.buddyType = 7;
                            notify = true;
                        } else if (r.equalsIgnoreCase("req")) {
                            detail.entry.buddyType = 17;
                            notify = true;
                        } else if (r.equalsIgnoreCase("req2")) {
                            detail.entry.buddyType = 16;
                            notify = true;
                        } else if (r.equalsIgnoreCase("blo")) {
                            detail.entry.buddyType = 14;
                            notify = true;
                        } else if (r.equalsIgnoreCase("blo2")) {
                            detail.entry.buddyType = 15;
                            notify = true;
                        }
                    }
                }
                
                if (result.has("sex")) {
                    detail.entry.gender = result.getString("sex");
                }
                
                if (result.has("city")) {
                    detail.entry.location = result.getString("city");
                }
                
                if (result.has("birthday")) {
                    detail.entry.birthday = result.getString("birthday");
                }
                
                if (result.has("school")) {
                    detail.entry.detailInfo = result.getString("school");
                }
                
                if (result.has("coorp")) {
                    detail.entry.workInfo = result.getString("coorp");
                }
                
                if (result.has("intro")) {
                    detail.entry.bio = result.getString("intro");
                }
                
                // personal signature.
                if (result.has("signature")) {
                    detail.entry.signature = result.getString("signature");
                }
                
                // check timestamp.
                if (result.has("timestamp") && !TextUtils.isEmpty(result.getString("timestamp"))) {
                    detail.timestamp = result.getLong("timestamp");
                }
                
                String externalIdJson = result.optString("external_id", "");
                String externalValueJson = result.optString("contact_value", "");
                
                ExternalIdMap externalIdMapFromServer = BuddyEntry.parseExternalIds(externalIdJson);
                ExternalIdMap externalValueMapFromServer = BuddyEntry.parseExternalIds(externalValueJson);
                
                // For the "EM" and "PH" types only, settings from contact_value fill in a type
                // that external_id lacks; a type already in external_id keeps its own settings. If
                // external_id lists only PH and contact_value lists EM and PH, the EM settings are
                // copied across and PH stays as sent.
                HashSet<String> needToCheckExternalIdSet = new HashSet<String>();
                
                needToCheckExternalIdSet.add("EM");
                needToCheckExternalIdSet.add("PH");
                
                for (String externalId : needToCheckExternalIdSet) {
                    if (!externalIdMapFromServer.containsType(externalId)) {
                        ArrayList<BuddyEntry.ExternalIdSetting> ess = (ArrayList<BuddyEntry.ExternalIdSetting>) externalValueMapFromServer.get(externalId);
                        
                        if (ess == null)
                            continue;
                        
                        for (BuddyEntry.ExternalIdSetting es : ess) {
                            externalIdMapFromServer.addSetting(es);
                        }
                    }
                }
                
                detail.entry.setExternalIds(externalIdMapFromServer.toString());
                
                if (result.has("icon")) {
                    String icon = result.getString("icon");
                    // An empty icon or one accepted by CommonUtils.isValidIcon is stored; any
                    // other value is ignored and the previous icon kept, while icon2 and icon3 are
                    // stored unchecked.
                    if (TextUtils.isEmpty(icon) || CommonUtils.isValidIcon(icon))
                        detail.setIcon(icon);
                }
                
                if (result.has("recommend")) {
                    detail.extra = result.getString("recommend");
                }
                
                if (result.has("icon2")) {
                    detail.setIcon2(result.getString("icon2"));
                }
                
                if (result.has("icon3")) {
                    detail.setIcon3(result.getString("icon3"));
                }
                
                if (result.has("v")) {
                    detail.entry.version = result.getInt("v");
                }
                
                // Runs after the icon setters, so it sees the detail's photo URL as they left it.
                detail.updatePhoto(detail.entry.photoUrl, detail.getPhotoUrl());
                
                // The callback receives the fully populated detail and is skipped when
                // RelationshipCallbacks has no instance.
                if (notify && RelationshipCallbacks.getInstance() != null)
                    RelationshipCallbacks.getInstance().onBuddyDetailUpdated(detail, context);
                
                // For the current account's own profile, when no country code is stored yet, the
                // first PH setting of the passed-in buddyEntry is used to extract one and save it
                // under the "country" preference; an empty extraction saves nothing.
                if (mJid.equals(fJid)) {
                    if (TextUtils.isEmpty(CommonUtils.getCountryCode(context)) && !TextUtils.isEmpty(buddyEntry.getExternalIds())) {
                        ArrayList<BuddyEntry.ExternalIdSetting> phoneNumberSettings = (ArrayList<BuddyEntry.ExternalIdSetting>) buddyEntry.getExternalIdSettings().get(
                                "PH");
                        if (phoneNumberSettings != null && !phoneNumberSettings.isEmpty()) {
                            String ext = PhoneNumUtils.extractCountryCode(phoneNumberSettings.get(0).contactValue);
                            if (!TextUtils.isEmpty(ext))
                                PreferenceUtils.putString(context, "country", ext);
                        }
                    }
                }
            }
        } else {
            detail = null;
        }

        return detail;
    }
    
}
