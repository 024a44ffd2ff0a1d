/*
 * Compresses a chosen image, uploads it and makes the returned link the group icon. avatarPath
 * must be set before the task runs. The background step re-encodes the image to a temporary JPEG,
 * uploads it, and writes the link through updateGroupMember and into the local groupInfo and
 * groupBuddy. The result step then loads the new icon into the view.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class UploadAvatarTask extends UpdatingTask {
	final GroupSettingActivity activity;
	String avatarPath;

	public UploadAvatarTask(GroupSettingActivity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	protected Boolean runInBackground(Void... params)
	{
		boolean modified;
		// An empty or null path fails at once and nothing is uploaded.
		if (TextUtils.isEmpty(avatarPath)) {
			return false;
		} else if (!compressAvatar()) {
			MyLog.d("CompressAndUploadAvatarAsyncTask Can't compress file.");
			return false;
		} else {
			File file = new File(avatarPath);
			FileUploader uploader = new FileUploader(context, 1);
			String account = XiaoMiJID.getInstance(context).getUserId();
			String url = String.format(NetworkEndpoints.mmsUploadUrl, new Object[]{account});
			String urlMore = String.format(NetworkEndpoints.mmsUploadMoreUrl, new Object[]{account});
			uploader.upload(url, urlMore, file, "image/jpg", null, null, true);
			String iconUrl = uploader.getRealLink();
			// An empty link leaves everything unchanged and returns false.
			if(!TextUtils.isEmpty(iconUrl)){
				Map<String,String> memberValues = new HashMap<String,String>();
				memberValues.put("icon", iconUrl);
				modified = activity.groupDataHelper.updateGroupMember(activity.groupId, account, memberValues);
				// The local icon and group data change even when updateGroupMember returns false,
				// though the result still follows that call.
				activity.groupInfo.setGroupIcon(iconUrl);
				activity.groupBuddy.setGroupData(activity.groupInfo.toJson());
				activity.refreshGroupBuddy(activity,activity.groupBuddy);
			}else{
				modified = false;
			}
		}
		return modified;
	}

	@Override
	protected void onResultReceived(Boolean result)
	{
		super.onResultReceived(result);
		// The icon view is reloaded only on true.
		if(true==result){
			activity.groupIcon.setImageUrl(activity.groupInfo.getGroupIconUrl(), new com.loopj.android.image.RoundedCornerProcessor());
		}
	}
	protected boolean compressAvatar()
	{
		// The decoded image is bounded by 720 by 720, then re-encoded as JPEG at quality 80.
		int avatarWidth = 720;
		int avatarHeight = 720;
		Bitmap bitmap = CommonUtils.decodeScaledBitmap(avatarPath, avatarWidth, avatarHeight, false);
		// avatarPath points at the temporary file from here on, even if decoding fails.
		avatarPath = GroupSettingActivity.COMPRESS_TEMP_PATH;
		// If decoding fails, nothing is written and false is returned.
		if (bitmap != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(avatarPath, false);          
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				MyLog.error("CompressAndUploadAvatarAsyncTask File not found.", e);
				return false;
			} finally {
				// Close errors are only logged and do not change the returned value.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						MyLog.error("CompressAndUploadAvatarAsyncTask Error while trying to close file.", e);
					}
				}
			}
		}
		return bitmap != null;
	}

}
