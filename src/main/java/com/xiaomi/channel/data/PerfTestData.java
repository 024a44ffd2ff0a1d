/*
 * Names the log tags used for performance cases and keeps, for each tag, the value MyLog.logPerf
 * last returned for it. The tags are grouped by scenario. recordTiming logs a tag and stores the
 * result, and getTiming reads the stored value back, so each getTiming depends on an earlier
 * recordTiming for the same tag.
 */
package com.xiaomi.channel.data;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.HashMap;

public class PerfTestData {
	/**
	 * Scenario: Login
	 */
	public static final String TAG_LOGIN_FRIEND_LIST_LOCAL = "LogTag_PerfCase_Login_GetFriendList_Local";
	public static final String TAG_LOGIN_FRIEND_LIST_E2E = "LogTag_PerfCase_Login_GetFriendList_E2E";
	public static final String TAG_LOGIN_TOTAL_E2E = "LogTag_PerfCase_Login_Total_E2E";
	/**
	 * Scenario: Conversation page
	 */
	public static final String TAG_CONVERSATION_LOAD_MESSAGE_LOCAL = "LogTag_PerfCase_ConversationPage_LoadMessage_Local";
	/**
	 * Scenario: Friend
	 */
	public static final String TAG_FRIEND_ADDED_ME_LOCAL = "LogTag_PerfCase_Friend_LoadFriend_AddedMe_Local";
	public static final String TAG_FRIEND_ME_ADD_LOCAL = "LogTag_PerfCase_Friend_LoadFriend_MeAdd_Local";
	public static final String TAG_FRIEND_LOAD_GROUP_LOCAL = "LogTag_PerfCase_Friend_LoadGroup_Local";
	public static final String TAG_FRIENDS_PAGE_LOCAL = "LogTag_PerfCase_Friend_LoadFriendsPage_Local";
	/**
	 * Scenario: Rich media
	 */
	public static final String TAG_RICH_MEDIA_DOWNLOAD_E2E = "LogTag_PerfCase_RichMeida_Download_RichMediaMessage_E2E";
	public static final String TAG_RICH_MEDIA_DOWNLOAD_LOCAL = "LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local";
	public static final String TAG_IMAGE_UPLOAD_E2E = "LogTag_PerfCase_RichMeida_Upload_ImageMessage_E2E";
	public static final String TAG_IMAGE_UPLOAD_LOCAL = "LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local";
	public static final String TAG_AUDIO_UPLOAD_E2E = "LogTag_PerfCase_RichMeida_Upload_AudioMessage_E2E";
	public static final String TAG_AUDIO_UPLOAD_LOCAL = "LogTag_PerfCase_RichMeida_Upload_AudioMessage_Local";
	/**
	 * Scenario: Find New Friend
	 */
	public static final String TAG_SEARCH_FRIEND_LOCAL = "LogTag_PerfCase_FindFriend_SearchFriend_Search_Local";
	public static final String TAG_SEARCH_FRIEND_E2E = "LogTag_PerfCase_FindFriend_SearchFriend_Search_E2E";
	
	
	/**
	 * One static map shared by the whole process, with at most one entry per tag; recording a tag
	 * again replaces its earlier value.
	 */
	private static HashMap<String, Integer> timings = new HashMap<String, Integer>();
	public static void recordTiming(String TAG){
		// Stores whatever logPerf returns for the tag, so the stored number means whatever that
		// call reports.
		timings.put(TAG, MyLog.logPerf(TAG));
	}
	public static Integer getTiming(String TAG){
		// Returns null for a tag that was never recorded, so unboxing the result without a check
		// would throw.
		return timings.get(TAG);
	}
	

}
