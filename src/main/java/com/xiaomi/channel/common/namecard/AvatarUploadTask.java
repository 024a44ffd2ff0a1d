package com.xiaomi.channel.common.namecard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads the chosen image as the avatar at the activity's selected photo index, then saves the
 * card to the server. Success finishes the activity when intentOperation is non-negative.
 */
class AvatarUploadTask extends RefreshNameCardTask
{
	protected String filePath = null;

	AvatarUploadTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
        // Empty or null filePath fails before any decoding or network work.
        if (TextUtils.isEmpty(filePath))
        {
            MyLog.d("CompressAndUploadAvatarAsyncTask mFile is null.");
            return Boolean.valueOf(false);
        }
        if (!compressFile())
        {
            MyLog.d("CompressAndUploadAvatarAsyncTask Can't compress file.");
            return Boolean.valueOf(false);
        }
		File file = new File(filePath);
		FileUploader uploader = new FileUploader(context, 1);
		String uuid = XiaoMiJID.getInstance(context).getUserId();
		// The URL templates take the current user's id. The file goes up as "image/jpg" because
		// compressFile always re-encodes to JPEG.
		uploader.upload(String.format(NetworkEndpoints.mmsUploadUrl, uuid), String.format(NetworkEndpoints.mmsUploadMoreUrl, uuid), file, "image/jpg", null, null, true);
		String url = uploader.getRealLink();
		if (TextUtils.isEmpty(url))
        {
            MyLog.d("CompressAndUploadAvatarAsyncTask url is null");
            return Boolean.valueOf(false);
        }
		else{
            // A copy is taken first so that a failed uploadIcons can restore the previous detail.
            // Without it the in-memory card would keep a link the server never accepted.
            BuddyEntryDetail beack = activity.buddyDetail.copy();
            activity.buddyDetail.setName(activity.selectedPhotoIndex,url);
            if (!activity.uploadIcons())
            {
                MyLog.d("CompressAndUploadAvatarAsyncTask updateAvatarUrlToServer failed");
                activity.buddyDetail = beack;
                return Boolean.valueOf(false);
            }
            else {
			    // If savePhotosLocally fails after uploadIcons succeeded, the new link stays in
			    // buddyDetail.
			    return activity.savePhotosLocally();
            }
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if (!result.booleanValue())
			MyLog.d("CompressAndUploadAvatarAsyncTask onPostExecute result is false");
		// Finishing only on success keeps the user on the card after a failure.
		if (result.booleanValue() && activity.intentOperation >= 0)
			activity.finish();
	}
	
	// Re-encodes the image as JPEG into the temp path; filePath then points at that copy.
	protected boolean compressFile()
   {
       // filePath is overwritten before the null check, so even an undecodable source leaves
       // filePath at the temp path. In that case false is returned without writing anything.
       Bitmap bm = BitmapFactory.decodeFile(filePath);
       filePath=NameCardActivity.COMPRESS_TEMP_PATH;
       if (bm == null)
           return false;
       if(bm!=null){
           FileOutputStream os=null;;
           try
           {
               os=new FileOutputStream(filePath,false);
               // Quality 80 on the 0 to 100 JPEG scale. Opening with append=false replaces any
               // earlier temp file.
               bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
               bm.recycle();
           }
           catch (FileNotFoundException e)
           {
               MyLog.error("CompressAndUploadAvatarAsyncTask File not found.", e);
               return false;
           } finally {
               if (os != null) {
                   try {
                       os.close();
                   } catch (IOException e) {
                       MyLog.error("CompressAndUploadAvatarAsyncTask Error while trying to close file.", e);
                   }
               }
           }
       }
       return true;
   }
}
