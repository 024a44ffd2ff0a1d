/*
 * Collects the client's server endpoints as constants, grouped by feature. All of them are built
 * once when the class initialises, from hosts picked by BuildSettings.IS_TEST_SERVER, so test or
 * production addressing is fixed for the whole process. Most are String.format templates whose %s
 * slots follow the path from left to right; the Uri constants are parsed up front and have no
 * slots. Four host strings vary by build, and every other constant is derived from them or written
 * out in full.
 */
package com.xiaomi.channel.common.network;

import android.net.Uri;

import com.xiaomi.channel.BuildSettings;

/**
 * The API endpoints. Every url is written against the default host; the request helpers swap
 * the host for the one HostManager picks (see HttpRequestHelper.replaceHost), so the names here
 * only fix the path. A "%s" takes the arguments in the order the callers pass them, mostly the
 * user's uuid first.
 */
public class NetworkEndpoints {
    // hosts
    public static final String apiHost = BuildSettings.IS_TEST_SERVER ? "api.preview.example"
            : "api.chat.example";
    /**
     * Same value as apiHost under a second name; the build flag is read once.
     */
    public static final String API_HOST = apiHost;
    // the wap api host of test builds
    public static final String apiHostForBuild = apiHost;
    public static final String appHost = BuildSettings.IS_TEST_SERVER ? "app.preview.example"
            : "app.chat.example";
    public static final String filesHost = BuildSettings.IS_TEST_SERVER ? "files.preview.example"
            : "files.chat.example";
    /**
     * In test builds this is the same host as filesHost; only production splits uploads from
     * downloads.
     */
    public static final String filesDownloadHost = BuildSettings.IS_TEST_SERVER ? "files.preview.example"
            : "download.files.chat.example";
    /**
     * Has no test-server variant, so contactsUriUs1 and glbSubrelUrlUs point at it in every build.
     */
    private static final String usApiHost = "us1.api.chat.example";

    /**
     * Every endpoint is plain http. API_V3 and API_SNS extend this prefix, while other versions
     * such as v2.6, v3.1 and v3.6 are spelled out inline where they are used.
     */
    private static final String API = "http://" + apiHost;
    private static final String API_V3 = API + "/v3";
    private static final String API_SNS = API + "/sns";

    // the app id of the client and the number for the support line
    public static final String secondaryAccountId = "1000000001";
    public static final String supportPhoneNumber = "10690000000";

    // account
    public static final String loginUrlV2 = API_SNS + "/v2/user/login";
    /**
     * The login and auth urls here take no slot.
     */
    public static final String serviceLoginUrl = API_SNS + "/user/serviceLogin";
    public static final String serviceLoginAuthUrl = API_SNS + "/user/serviceLoginAuth";
    public static final String snsLoginUrl = API_SNS + "/user/login";
    public static final String snsLoginAuthUrl = API_SNS + "/user/loginAuth";
    /**
     * Needs one argument, while snsBindAuthUrl beside it takes none.
     */
    public static final String snsBindUrl = API_SNS + "/user/%s/bind";
    public static final String snsBindAuthUrl = API_SNS + "/user/bindAuth";
    public static final String clientVerifyUrl = API_SNS + "/client/verify";
    public static final String passwordUrl = API_SNS + "/user/password";
    /**
     * Templates ending in "/put" or "/delete" take the same user slot as their plain forms. For
     * example, String.format(passwordPutUrl, "42") ends in "/v3/user/42/password/put".
     */
    public static final String passwordPutUrl = API_V3 + "/user/%s/password/put";
    public static final String phonePutUrl = API_V3 + "/user/%s/phone/put";
    public static final String emailPutUrl = API_V3 + "/user/%s/email/put";
    public static final String emailUrl = API_V3 + "/user/%s/email";
    /**
     * Already parsed and has no %s slot, so the user is not part of its path.
     */
    public static final Uri emailUri = Uri.parse(API_V3 + "/user/email");
    // account, then key
    public static final String emailLinkTemplate = "http://" + appHost + "/email/verify?a=%s&k=%s";
    public static final String nickPutUrl = API_V3 + "/user/%s/nick/put";
    public static final String nicknameUrl = API_V3 + "/user/%s/nickname";
    /**
     * Takes no argument, unlike the v3.1 user url below it.
     */
    public static final String userUrlV26 = API + "/v2.6/user";
    public static final String userUrlV31 = API + "/v3.1/user/%s";
    public static final String profileUrl = API_V3 + "/user/%s/profile";
    public static final String backyardClientPutUrl = API_V3 + "/user/%s/client/put";
    public static final String externalIdPutUrl = API_V3 + "/user/%s/externalid/put";
    public static final String externalIdFlagsUrl = API_V3 + "/user/%s/externalid/flags";
    public static final String deleteExternalIdUrl = API_V3 + "/user/%s/externalid/delete";
    // sid, then file id
    public static final String sharedFileUrl = API_SNS + "/user/%s/sharedfile/%s";
    public static final String historyIdUrl = API_V3 + "/user/historyid";
    public static final String settingUrl = API_V3 + "/user/%s/setting";
    public static final String snsSettingUrl = API_V3 + "/user/%s/sns/setting";
    public static final String UPLOAD_ICONS_URL = API_V3 + "/user/%s/icons";

    // friends
    public static final String friendsUrl = API_V3 + "/user/%s/friends";
    public static final String atFriendsUrl = API_V3 + "/user/%s/friends/at";
    public static final String friendsMutualUrl = API_V3 + "/user/%s/friends/mutual";
    public static final String friendFriendsPutUrl = API_V3 + "/user/%s/friends/put";
    // user, then friend
    public static final String friendUrlV31 = API + "/v3.1/user/%s/friend/%s";
    public static final String friendUrlV36 = API + "/v3.6/user/%s/friend/%s";
    public static final String friendPutUrl = API_V3 + "/user/%s/friend/%s/put";
    public static final String friendDeleteUrl = API_V3 + "/user/%s/friend/%s/delete";
    public static final String friendStatusUrl = API_V3 + "/user/%s/friend/%s/status";
    /**
     * Block and unblock carry only the user slot, unlike the friend urls above, which also name
     * the friend in the path.
     */
    public static final String friendBlockUrl = API_V3 + "/user/%s/friend/block";
    public static final String friendUnblockUrl = API_V3 + "/user/%s/friend/unblock";
    // owner, then friend
    public static final String commentsUrl = API_V3 + "/user/%s/friend/%s/comments";
    public static final String relationMayKnowsUrl = API_V3 + "/user/%s/relation/mayknows";
    public static final String searchUsersUrl = API_V3 + "/user/%s/search";
    /**
     * The search and list urls here take no slot and don't include the user.
     */
    public static final String searchSchoolsUrl = API_V3 + "/search/schools";
    public static final String searchCorporationsUrl = API_V3 + "/search/corporations";
    public static final String UNIVERSITY_LIST_URL = API_V3 + "/list/universities";
    public static final String DEPARTMENT_LIST_URL = API_V3 + "/list/departments";
    public static final String applicationUrl = API_V3 + "/user/%s/application";
    public static final String inviteSmsUrl = API_V3 + "/user/%s/invite/sms";
    public static final String shortUrlUrl = API_V3 + "/shorturl";
    public static final String scoreUrl = API_V3 + "/user/%s/score";
    public static final String scoreSmsUrl = API_V3 + "/user/%s/score/sms";

    // contacts
    public static final String contactUrl = API_V3 + "/user/%s/contact";
    public static final String contactDeleteUrl = API_V3 + "/user/%s/contact/delete";
    public static final Uri contactsUri = Uri.parse(API_V3 + "/user/contacts");
    /**
     * Same path as contactsUri, but on usApiHost and written out in full instead of built from
     * API.
     */
    public static final Uri contactsUriUs1 = Uri.parse("http://" + usApiHost + "/v3/user/contacts");
    public static final Uri snsMessageUri = Uri.parse(API_V3 + "/user/sns/message");

    // sns
    public static final String socialContactsUrl = API_V3 + "/user/%s/social/contacts";
    public static final String socialWeiboUrl = API_V3 + "/user/%s/social/weibo";
    public static final String socialTokenUrl = API_V3 + "/user/%s/social/token";
    public static final String weiboUrl = API_V3 + "/user/%s/weibo";
    public static final String snsCardUrl = API_V3 + "/user/%s/sns/card";
    public static final String snsPublishUrl = API_V3 + "/user/%s/sns/publish";
    public static final String bizcardUrl = API_V3 + "/user/%s/bizcard";

    // private messages
    public static final String pmsgsUrl = API_V3 + "/user/%s/pmsgs";
    public static final String pmsgsDeleteUrl = API_V3 + "/user/%s/pmsgs/delete";
    public static final String pmsgUserDeleteUrl = API_V3 + "/user/%s/pmsg/user/delete";
    // user, then target
    public static final String targetPmsgsUrl = API_V3 + "/user/%s/pmsgs/%s";
    /**
     * The singular "pmsg" form of targetPmsgsUrl, with the same user and target slots.
     */
    public static final String pmsgTargetUrl = API_V3 + "/user/%s/pmsg/%s";
    // user, target, then message
    public static final String pmsgDeleteUrl = API_V3 + "/user/%s/pmsg/%s/%s/delete";

    // groups
    public static final String groupUrl = API_V3 + "/user/%s/group";
    /**
     * These group urls take the group id as their only slot, not the user.
     */
    public static final String groupStatusUrl = API_V3 + "/group/%s/status";
    public static final String groupMembersUrl = API_V3 + "/group/%s/members";
    public static final String groupMembersDeleteUrl = API_V3 + "/group/%s/members/delete";
    public static final String membersCoreInfoUrl = API_V3 + "/user/%s/members/coreinfo";
    public static final String userGroupsUrl = API_V3 + "/user/%s/groups";
    public static final String mucGroupsUrl = API_V3 + "/user/%s/mucs";
    public static final String groupMaxConfigUrl = API_V3 + "/user/%s/muc/maxconfig";
    // user, then group
    public static final String groupUrlWithId = API_V3 + "/user/%s/muc/%s";
    public static final String groupPrivilegeUrl = API_V3 + "/user/%s/muc/%s/privilege";
    public static final String groupMembersUrlMuc = API_V3 + "/user/%s/muc/%s/members";
    public static final String groupMemberUrl = API_V3 + "/user/%s/muc/%s/member";
    public static final String groupMemberDeleteUrl = API_V3 + "/user/%s/muc/%s/member/delete";
    public static final String groupMemberNickPutUrl = API_V3 + "/user/%s/muc/%s/member/nick/put";
    public static final String groupAffiliationUrl = API_V3 + "/user/%s/muc/%s/affiliation";
    public static final String groupInvitationUrl = API_V3 + "/user/%s/muc/%s/invitation";
    public static final String groupPutUrl = API_V3 + "/user/%s/muc/%s/put";
    public static final String groupSwitchPutUrl = API_V3 + "/user/%s/muc/%s/switch/put";

    // wall and topics
    public static final String WALL_SYNC_URL = API_V3 + "/user/%s/wall/sync";
    /**
     * The wall urls share the single user slot and differ only in their last segments.
     */
    public static final String WALL_POST_URL = API_V3 + "/user/%s/wall/post";
    public static final String WALL_DELETE_URL = API_V3 + "/user/%s/wall/delete";
    public static final String WALL_FORWARD_URL = API_V3 + "/user/%s/wall/forward";
    public static final String WALL_BY_IDS_URL = API_V3 + "/user/%s/wall/byids";
    public static final String WALL_BY_ACTIVITY_IDS_URL = API_V3 + "/user/%s/wall/byactivityids";
    public static final String LIKE_URL = API_V3 + "/user/%s/wall/like";
    public static final String LIKE_LIST_URL = API_V3 + "/user/%s/wall/likes";
    public static final String REPLY_POST_URL = API_V3 + "/user/%s/wall/reply/post";
    public static final String REPLY_LIST_URL = API_V3 + "/user/%s/wall/replies";
    public static final String REPLY_DELETE_URL = API_V3 + "/user/%s/wall/reply/delete";
    public static final String wallPublishUrl = API_V3 + "/user/%s/activity/publish";
    public static final String wallActivityDeleteUrl = API_V3 + "/user/%s/activity/delete";
    /**
     * Reply posting here is on v3.1, while REPLY_POST_URL above is a v3 wall path.
     */
    public static final String wallReplyUrlV31 = API + "/v3.1/user/%s/activity/reply";
    public static final String userTopicsUrl = API_V3 + "/user/%s/topics";
    public static final String topicActivitiesUrl = API_V3 + "/topic/%s/activities";
    /**
     * The topic urls take the topic id as their only slot.
     */
    public static final String topicFollowUrl = API_V3 + "/topic/%s/follow";
    public static final String topicFollowDeleteUrl = API_V3 + "/topic/%s/follow/delete";

    // location
    public static final String lbsShakeUrl = API_V3 + "/user/%s/lbs/shake";
    public static final String SHAKE_NEARBY_URL = API_V3 + "/user/%s/lbs/shake/nearby";
    /**
     * The only location url on v3.2; the others in this group are v3.
     */
    public static final String lbsUsersUrlV32 = API + "/v3.2/user/%s/lbs/users";
    public static final String lbsWanderUrl = API_V3 + "/user/%s/lbs/wander";
    public static final String lbsVisibilityUrl = API_V3 + "/user/%s/lbs/visibility";
    public static final String lbsVisibilitySetUrl = API_V3 + "/user/%s/lbs/visibility/set";
    public static final String lbsDistrictsUrl = API_V3 + "/user/%s/lbs/districts";
    public static final String lbsCitiesUrl = API_V3 + "/user/%s/lbs/cities";
    public static final String lbsTopicsUrl = API_V3 + "/user/%s/lbs/topics";
    public static final String lbsTopTopicsUrl = API_V3 + "/user/%s/lbs/toptopics";

    // subscriptions and notices
    public static final String glbUserUrl = API_V3 + "/glb/user/%s";
    public static final String glbSubrelUrl = API_V3 + "/glb/user/%s/subrel";
    public static final String glbSubrelDeleteUrl = API_V3 + "/glb/user/%s/subrel/delete";
    /**
     * Same path as glbSubrelUrl, but on usApiHost in every build.
     */
    public static final String glbSubrelUrlUs = "http://" + usApiHost + "/v3/glb/user/%s/subrel";
    public static final String glbMsgUrl = API_V3 + "/glb/user/%s/msg";
    public static final String notiUrl = API_V3 + "/user/%s/noti";

    // files
    public static final String mmsUploadUrl = "http://" + filesHost + "/mms/user/%s/upload";
    public static final String mmsUploadMoreUrl = "http://" + filesHost + "/mms/user/%s/uploadmore";
    public static final String mmsDigestUrl = "http://" + filesHost + "/mms/user/%s/digest";
    public static final String mmsAvatarUrl = "http://" + filesHost + "/mms/user/%s/avatar";
    public static final String mmsAvatarDigestUrl = "http://" + filesHost + "/mms/user/%s/avatar/digest";
    /**
     * Has no slot, so the file is not named in the path.
     */
    public static final String fileGetUrl = "http://" + filesDownloadHost + "/mms/file/get";
    public static final String fileInfoUrl = "http://" + filesDownloadHost + "/mms/file/info";

    // smileys
    public static final String faceUrl = API_V3 + "/user/%s/face";
    public static final String faceListUrl = API_V3 + "/user/%s/faces";
    // user, then package id
    public static final String facePackageUrl = API_V3 + "/user/%s/face/%s";

    // open apps
    public static final String appIncSearchUrl = API_V3 + "/app/incsearch";
    public static final String appInstantUrl = API_V3 + "/app/instant";
    // user, app, then payload
    public static final String appPayloadUrl = API_V3 + "/user/%s/app/%s/payload/%s";
    // app, then user
    public static final String UPLOAD_URL_FORMAT = API_V3 + "/app/%s/user/%s/upload";
    public static final String UPLOAD_REPORT_URL_FORMAT = API_V3 + "/app/%s/user/%s/upload/report";

    // lottery
    public static final String lotteryUrl = API_V3 + "/user/%s/lottery";
    public static final String lotteryDrawUrl = API_V3 + "/user/%s/lottery/draw";
    public static final String lotteryAwardUrl = API_V3 + "/user/%s/lottery/awards";

    // voice calls
    public static final String voipChannelAddUrl = API_V3 + "/user/%s/voip/channel/add";
    public static final String voipChannelLeaveUrl = API_V3 + "/user/%s/voip/channel/leave";
    public static final String voipGroupChannelAddUrl = API_V3 + "/user/%s/voip/groupchannel/add";
    public static final String voipGroupChannelLeaveUrl = API_V3 + "/user/%s/voip/groupchannel/leave";
    public static final String voipGroupChannelListUrl = API_V3 + "/user/%s/voip/groupchannels";
    public static final String voipGroupUserListUrl = API_V3 + "/user/%s/voip/groupusers";

    // hosts, logs, feedback and the rest
    public static final String networkBucketUrl = API_V3 + "/user/%s/network/bucket";
    public static final String networkTempletUrl = API_V3 + "/user/%s/network/templet";
    public static final String logUrl = API_V3 + "/user/%s/log";
    /**
     * Its slot follows "/v2/log/" directly, with no user segment.
     */
    public static final String logUrlV2 = API + "/v2/log/%s";
    public static final String STATISTIC_POST_URL = API_V3 + "/user/%s/statistic";
    /**
     * The v2 and v3 feedback urls take the same single slot and differ only in their version
     * prefix.
     */
    public static final String feedbackUrlV2 = API + "/v2/user/%s/feedback";
    public static final String feedbackUrlV3 = API_V3 + "/user/%s/feedback";
    public static final String reportUrl = API_V3 + "/user/%s/report";
    public static final String adsUrl = API_V3 + "/user/%s/ads";
    public static final String CHECK_UPDATE_URL = API_V3 + "/user/%s/checkupdate";
}
