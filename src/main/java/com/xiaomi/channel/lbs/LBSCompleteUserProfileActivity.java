/*
 * Lets the device owner fill in the avatar, gender and signature of their own profile. onCreate
 * loads the owner's detail from the buddy provider, closes the screen if there is none, and wires
 * the views to listener classes that call back into this activity. Photos from the camera or
 * gallery come back through onActivityResult and go to cropImage. cropImage either starts a system
 * crop activity or compresses the image locally and feeds a synthetic crop result back into
 * onActivityResult, which then uploads the shared temp file. Gender and signature changes go
 * through ProfileFieldUpdateTask, and refreshViews re-reads the owner row and redraws every field
 * from it.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LBSCompleteUserProfileActivity extends Activity {

  /**
   * The three request codes must stay distinct from each other and from
   * NearbyChooseSignatureActivity.MAX_SIGNATURES, which onActivityResult also treats as a request
   * code.
   */
  public static final int REQUEST_PICK_PHOTO = 1;

  public static final int REQUEST_TAKE_PHOTO = 2;

  public static final int REQUEST_CROP_PHOTO = 0;

  /**
   * A single fixed file serves as the crop output for both the external crop activity and local
   * compression, and the upload reads it back, so each crop overwrites the previous one.
   */
  private static String tempPhotoPath = Environment
      .getExternalStorageDirectory() + "/miliao/.temp/cropTemp.jpg";

  private ImageView leftButton;

  private TextView rightButton;

  private SmartImageView headImage;

  private TextView maleView;

  private TextView femaleView;

  /**
   * 0 stands for the male choice and 1 for the female one. Because the field is static, it keeps
   * its last value across instances, and resolveSex leaves it unchanged when the stored gender is
   * empty or unrecognised.
   */
  private static int selectedSex = 0;
  
  /**
   * Set by takePhoto and read back in onActivityResult to find the captured file.
   */
  private String cameraPhotoPath;

  /**
   * The owner's detail, reloaded by every refreshViews call; a null value makes onCreate finish
   * the activity.
   */
  BuddyEntryDetail buddy;

  private TextView chooseSignatureView = null;

  private View editSignatureLayout = null;

  private TextView signatureView = null;

  private void initViews() {
    leftButton = (ImageView) findViewById(R.id.titlebar_left_btn);
    rightButton = (TextView) findViewById(R.id.titlebar_right_btn);
    headImage = (SmartImageView) findViewById(R.id.head_image);
    maleView = (TextView) findViewById(R.id.male);
    femaleView = (TextView) findViewById(R.id.female);
    chooseSignatureView = (TextView) findViewById(R.id.choose_signature);
    editSignatureLayout = findViewById(R.id.edit_signature);
    signatureView = (TextView) findViewById(R.id.signature);
  }

  /**
   * Produces a square JPEG of at most 720 pixels at tempPhotoPath from the given image, then
   * always ends in an onActivityResult call with REQUEST_CROP_PHOTO, except after a
   * URISyntaxException.
   */
  private void cropImage(Uri imageUri) {
    CommonUtils.prepareFile(tempPhotoPath);
    File cropFile = new File(tempPhotoPath);

    Intent i = new Intent("com.android.camera.action.CROP");
    i.setDataAndType(imageUri, "image/*");
    i.putExtra("crop", "true");
    // The 1:1 aspect with a 720x720 output matches the 720 bound used by the local compression
    // fallback.
    i.putExtra("aspectX", 1);
    i.putExtra("aspectY", 1);
    i.putExtra("outputX", 720);
    i.putExtra("outputY", 720);
    i.putExtra("output", Uri.fromFile(cropFile));
    i.putExtra("outputFormat", "JPEG");

    // Only the first resolved activity's package decides whether the external crop is used.
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
    boolean invoked = false;
    if (!list.isEmpty()) {
      String systemGalleryPackageName = list.get(0).activityInfo.packageName;
      String deviceModel = Build.MODEL;
      String deviceProductName = Build.PRODUCT;
      MyLog.d("NameCardActivity upload avatar"
          + " system gallery package name: " + systemGalleryPackageName
          + " device model: " + deviceModel
          + " product name: " + deviceProductName);
      // For these gallery packages and this device model the external crop is skipped and the
      // local path below runs instead.
      if (systemGalleryPackageName.contains("motorola")
          || systemGalleryPackageName.contains("digitalaria")
          || deviceModel.equalsIgnoreCase("Galaxy Nexus")) {
        // crop locally for these galleries and devices
      } else {
        invoked = true;
        startActivityForResult(i, REQUEST_CROP_PHOTO);
      }
    }
    // Also reached when no activity can handle the crop intent at all.
    if (!invoked) {
      Cursor cursor = null;
      try {
        String fss;
        // Content URIs are resolved to a file path through the MediaStore DATA column; any other
        // URI is converted straight to a File.
        if (imageUri.getScheme().equals("content")) {
          cursor = getContentResolver().query(imageUri, null,
                  null, null, null);
          // The index is -1 when the query returns no cursor or the column is absent, and that
          // case is turned into an IOException so it ends as a cancelled crop.
          int columnIndex = cursor == null ? -1
                  : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
          if (columnIndex < 0 || !cursor.moveToFirst()) {
            throw new java.io.IOException("image path unavailable");
          }
          fss = cursor.getString(columnIndex);
          if (fss == null) {
            throw new java.io.IOException("image path unavailable");
          }
        } else {
          java.net.URI u = new java.net.URI(imageUri.toString());
          fss = new File(u).getPath();
        }
        // Passing a null intent works here because the crop branch of onActivityResult never reads
        // it, so local compression reaches the same upload as an external crop.
        CommonUtils.compressImage(fss, cropFile, 720);
        onActivityResult(REQUEST_CROP_PHOTO, RESULT_OK, null);
      } catch (java.io.IOException ioe) {
        MyLog.a(ioe);
        // onActivityResult ignores every non-OK result, so a failed local crop ends without any
        // upload or message.
        onActivityResult(REQUEST_CROP_PHOTO, RESULT_CANCELED, null);
      } catch (OutOfMemoryError oom) {
        MyLog.a(oom);
        onActivityResult(REQUEST_CROP_PHOTO, RESULT_CANCELED, null);
      } catch (java.net.URISyntaxException ue) {
        // Here no result is delivered at all, so nothing further happens for this image.
        ue.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  

  /**
   * Index 0 of the dialog is take-photo and index 1 is local-photo; the listener receives the same
   * array to tell them apart.
   */
  final void showPhotoChooser() {
      final String itemTakePhoto = getString(R.string.ppl_complete_info_take_photo);
      final String itemLocalPhoto = getString(R.string.ppl_complete_info_local);

    final String[] items = new String[] { itemTakePhoto, itemLocalPhoto };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setItems(items, new ProfilePhotoSourceDialogListener(this, items));
    builder.show();
  }

  /**
   * Maps the stored gender to selectedSex. Besides the literal and one-letter codes, it accepts
   * the localized choice string or any leading part of it. For example, a stored value equal to
   * the first character of sexArray[0] selects 0. Male is tested first.
   */
  private void resolveSex() {
    String[] sexArray = getResources().getStringArray(
        R.array.namecard_sex_choices);
    if (TextUtils.isEmpty(buddy.entry.gender)) {
      return;
    }

    if (buddy.entry.gender.equals("男") || buddy.entry.gender.equals("M")
        || buddy.entry.gender.equals(sexArray[0])
        || sexArray[0].startsWith(buddy.entry.gender)) {
      selectedSex = 0;
    } else if (buddy.entry.gender.equals("女") || buddy.entry.gender.equals("F")
        || buddy.entry.gender.equals(sexArray[1])
        || sexArray[1].startsWith(buddy.entry.gender)) {
      selectedSex = 1;
    }
  }

  /**
   * Re-reading the owner from the provider picks up values written by the update and upload tasks;
   * the chosen gender's view is disabled and the other one enabled.
   */
  final void refreshViews() {
    buddy = WifiMessage$Buddy
        .getOwnerDetailFromContext(LBSCompleteUserProfileActivity.this);
    resolveSex();

    if (selectedSex == 1) {
      femaleView.setEnabled(false);
      maleView.setEnabled(true);
    } else {
      maleView.setEnabled(false);
      femaleView.setEnabled(true);
    }

    String headUrl = PhotoNameUtil
        .getThumbnailName(buddy.entry.photoUrl);
    // Shows the placeholder when there is no avatar or when CommonUtils.isImageLoadingDisabled() is true.
    if (TextUtils.isEmpty(headUrl) || CommonUtils.isImageLoadingDisabled()) {
      headImage.setImageResource(R.drawable.namecard_add_avatar);
    } else {
      headImage.setImageUrl(headUrl,
          Integer.valueOf(R.drawable.namecard_add_avatar));
    }

    // An empty signature shows the intro text in a muted colour.
    if (!TextUtils.isEmpty(buddy.entry.signature)) {
      signatureView.setTextColor(getResources().getColor(R.color.class_B));
      SmileyParser.setSmileyText(signatureView, buddy.entry.signature);
    } else {
      signatureView.setTextColor(getResources().getColor(R.color.class_D));
      signatureView.setText(R.string.lbs_complete_profile_basic_intro);
    }

    // The next button stays disabled until both a photo URL and a gender are stored.
    rightButton.setEnabled(!TextUtils.isEmpty(buddy.entry.photoUrl)
        && !TextUtils.isEmpty(buddy.entry.gender));
  }

  /**
   * Always requests the opposite of the current value: with selectedSex 0 the old value is the
   * first literal and the new value is the second.
   */
  final void updateSex() {
    ProfileFieldUpdateTask task = new ProfileFieldUpdateTask(this, this);
    task.oldValue = selectedSex == 0 ? "男" : "女";
    task.newValue = selectedSex == 0 ? "女" : "男";
    task.key = "sex";
    task.column = "sex";
    AsyncTaskUtils.executeTask(task);
  }

  

  final void takePhoto() {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    // The file name is the current date as yyyyMMdd.jpg, so every capture on the same day uses the
    // same path.
    cameraPhotoPath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2),
            DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg");

    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
    // Shows a toast instead of starting anything when no app handles the intent.
    if (!CommonUtils.isIntentAvailable(getBaseContext(), intent)) {
      Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
    } else {
      startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
  }

  final void pickPhoto() {
    Intent i = new Intent(Intent.ACTION_PICK);
    i.setType("image/*");
    if (!CommonUtils.isIntentAvailable(getBaseContext(), i)) {
      Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
    } else {
      startActivityForResult(
              Intent.createChooser(i, getString(R.string.choose_one)), REQUEST_PICK_PHOTO);
    }
  }

  /**
   * Performs a blocking POST of the photo URL and uid on the calling thread. It returns true only
   * when the JSON reply has an "S" field equal to "ok" in any case; an empty reply, a parse error
   * or an IOException returns false.
   */
  final boolean submitHeadUrl() {
    boolean success = false;
    String uid = JIDUtils.getNode(buddy.entry.accountId);
    List<NameValuePair> param = new ArrayList<NameValuePair>();
    param.add(new BasicNameValuePair("head", buddy.entry.photoUrl));
    param.add(new BasicNameValuePair("uuid", uid));
    String url = String.format(NetworkEndpoints.userUrlV31, uid);

    try {
      String ret = HttpRequestHelper.postWithApiHosts(this, url, param);
      if (!TextUtils.isEmpty(ret)) {
        JSONObject jsonObject = new JSONObject(ret);
        if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok")) {
          success = true;
        }
      }
    } catch (java.io.IOException e) {
      MyLog.a(e);
    } catch (org.json.JSONException je) {
      MyLog.a(je);
    }
    return success;
  }

  /**
   * Writes the in-memory photo URL into the owner's provider row, keyed by account id, and returns
   * true regardless of the outcome.
   */
  final synchronized boolean updateBuddyPhoto() {
    ContentValues vals = new ContentValues();
    vals.put("photo_url", buddy.entry.photoUrl);
    WifiMessage$Buddy.updateByAccountName(this, vals, buddy.entry.accountId);
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Cancelled or failed results of any request are ignored.
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_PICK_PHOTO) {
        cropImage(intent.getData());
      } else if (requestCode == REQUEST_TAKE_PHOTO) {
        // An empty path means no capture was set up, and the result is dropped.
        if (!TextUtils.isEmpty(cameraPhotoPath)) {
          File file = new File(cameraPhotoPath);
          // Some camera apps ignore EXTRA_OUTPUT; then the returned intent's URI, if any, is
          // cropped instead of the file.
          if (!file.isFile()) {
            if (intent != null && intent.getData() != null) {
              cropImage(intent.getData());
            }
          } else {
            cropImage(Uri.fromFile(file));
          }
        }
      } else if (requestCode == REQUEST_CROP_PHOTO) {
        // The upload reads the file that cropImage or the crop activity wrote to tempPhotoPath.
        ProfileAvatarUploadTask task = new ProfileAvatarUploadTask(
            this, this);
        task.filePath = tempPhotoPath;
        AsyncTaskUtils.executeTask(task);
      } else if (requestCode == NearbyChooseSignatureActivity.MAX_SIGNATURES) {
        // The chosen signature arrives in the "result" extra and is sent along with the current
        // one as the old value.
        String signatureChosen = intent.getStringExtra("result");
        ProfileFieldUpdateTask updateSignatureTask = new ProfileFieldUpdateTask(
            this, this);
        updateSignatureTask.key = "signature";
        updateSignatureTask.column = "signature";
        updateSignatureTask.oldValue = buddy.entry.signature;
        updateSignatureTask.newValue = signatureChosen;
        AsyncTaskUtils.executeTask(updateSignatureTask);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lbs_complete_user_profile_activity);
    buddy = WifiMessage$Buddy
        .getOwnerDetailFromContext(LBSCompleteUserProfileActivity.this);
    // Without an owner record there is nothing to edit.
    if (buddy == null) {
      finish();
      return;
    }
    initViews();
    resolveSex();
    refreshViews();

    leftButton.setOnClickListener(new FinishClickListener(this));

    rightButton.setOnClickListener(new ProfileCompleteNextListener(this));

    headImage.setOnClickListener(new ProfileCompleteBackListener(this));

    maleView.setOnClickListener(new ProfileCompleteEditListener(this));

    femaleView.setOnClickListener(new ProfileCompleteSaveListener(this));

    chooseSignatureView.setOnClickListener(new ProfileSignatureClickListener(this));
    // Underlines the choose-signature text so it reads as a link.
    chooseSignatureView.getPaint().setUnderlineText(true);
    editSignatureLayout.setOnClickListener(new ProfileSignatureNameCardListener(this));
  }

}
