/*
 * Lets the signed-in user complete a profile by choosing a gender, setting an avatar and recording
 * a short voice clip. onCreate loads the user's own buddy detail, binds the views, derives the
 * gender, then refreshViews draws everything from buddyDetail and the voice attachment whose id is
 * stored under "ppl_att_id". A camera or gallery image goes through onActivityResult to cropImage,
 * and the cropped temp file comes back to onActivityResult and is handed to UploadFileTask.
 * finishRecording checks a recording, moves it and starts AudioUploadTask. Gender and submit state
 * live in static fields, so every instance shares them and they outlast a single launch.
 */
package com.xiaomi.channel.ppl;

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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.control.AudioRecorderRing;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PPLCompleteInfoActivity extends Activity {
    /**
     * Set only by refreshViews: true when the profile has a photo URL and a stored voice
     * attachment resolves; it also drives whether the complete button is enabled.
     */
    private static boolean sCanSubmit = false;
    /**
     * 0 means male and 1 means female, as initSexFromProfile, refreshViews and updateSexOnServer
     * read it; any other value is drawn as male.
     */
    static int sGender = 0;
    /**
     * Becomes false once the profile already carries a gender.
     */
    static boolean sNeedSexInput = true;

    private ImageView leftButton;
    private TextView titleText;
    private TextView rightButton;
    private SmartImageView headImage;
    private TextView maleButton;
    private TextView femaleButton;
    /**
     * Request codes for startActivityForResult; cropImage also passes REQUEST_CROP_IMAGE to
     * onActivityResult directly when it scales the image itself.
     */
    public static final int REQUEST_CROP_IMAGE = 0;
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CAPTURE_IMAGE = 2;
    /**
     * Set by takePhotoWithCamera just before the camera starts, and read back in onActivityResult
     * to find the captured file.
     */
    private String photoPath;
    /**
     * Fixed output of every crop, whether from the system crop activity or local scaling; later
     * crops overwrite it, and REQUEST_CROP_IMAGE uploads from here.
     */
    private static String CROP_TEMP_PATH = Environment.getExternalStorageDirectory()
            + "/miliao/.temp/cropTemp.jpg";
    private FrameLayout audioRecordLayout;
    private ImageView recordIcon;
    private static final int MAX_DESCRIPTION_LENGTH = 100;
    private static final int MAX_PHOTO_COUNT = 5;
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    private static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MAX_RECORD_SECONDS = 60;
    /**
     * Clipped recording length plus 500 ms, in milliseconds; finishRecording sets it before
     * building the attachment.
     */
    private int recordDurationMs = 0;
    BuddyEntryDetail buddyDetail;
    AudioRecorderRing recorderRing;
    SoundPlayLayout audioPlayLayout;
    private TextView audioLengthText;
    Attachment audioAttachment;
    /**
     * Orientation requested when onCreate ran, captured before any call to lockCurrentOrientation
     * so it can be restored afterwards.
     */
    int savedOrientation;
    AudioRecorder audioRecorder;
    TextView promptText;
    View recordingTagView;
    ImageView removeRecordingIcon;
    TextView recordingButtonText;
    View preparingView;
    Handler handler;

    /**
     * Pins the activity to its present orientation; 0 and 1 are the platform's landscape and
     * portrait request values. Other configuration orientations leave the request unchanged.
     */
    void lockCurrentOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Crops the image at uri to a 1:1, 720×720 JPEG in CROP_TEMP_PATH, preparing that file first.
     * The system crop activity is used only when the first match's package name contains neither
     * listed string and the model is not the listed one; otherwise the image is scaled locally.
     */
    private void cropImage(Uri uri) {
        File f = null;
        Cursor cursor = null;
        CommonUtils.prepareFile(CROP_TEMP_PATH);
        f = new File(CROP_TEMP_PATH);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("output", Uri.fromFile(f));
        intent.putExtra("outputFormat", "JPEG");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean has = false;
        // Only the first resolved activity is checked, and that is the one whose package is
        // matched against the listed strings.
        if (!resInfo.isEmpty()) {
            ResolveInfo res = resInfo.get(0);
            String packageName = res.activityInfo.packageName;
            String model = Build.MODEL;
            MyLog.debug("NameCardActivity upload avatar system gallery package name: "
                    + packageName + " device model: " + model + " product name: "
                    + Build.PRODUCT);
            if (packageName.contains("motorola") || packageName.contains("digitalaria")
                    || model.equalsIgnoreCase("Galaxy Nexus")) {
                has = false;
            } else {
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
                has = true;
            }
        }
        if (!has) {
            // no usable crop activity: scale the picked image into the crop file ourselves
            String path = uri.toString();
            int columnIndex;
            try {
                // Content URIs are resolved to a file path through the MediaStore DATA column; a
                // missing cursor, a missing column, an empty result or a null value all become an
                // IOException.
                if (uri.getScheme().equals("content")) {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    columnIndex = cursor == null ? -1
                            : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex < 0 || !cursor.moveToFirst()) {
                        throw new IOException("image path unavailable");
                    }
                    path = cursor.getString(columnIndex);
                    if (path == null) {
                        throw new IOException("image path unavailable");
                    }
                } else {
                    // Any other scheme goes through java.net.URI into a File, which expects a
                    // file: URI.
                    File ff = new File(new URI(path));
                    path = ff.getPath();
                }
                CommonUtils.saveScaledImage(path, f, 720);
                // Calls onActivityResult directly with RESULT_OK so the local result takes the
                // same upload path as a system crop.
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_OK, null);
            } catch (IOException e) {
                MyLog.error(e);
                // RESULT_CANCELED makes onActivityResult return at once, so nothing is uploaded
                // after a failed scale.
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_CANCELED, null);
            } catch (OutOfMemoryError e) {
                MyLog.error(e);
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_CANCELED, null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } finally {
                // The cursor exists only on the content branch and is closed on both success and
                // failure.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }

    /**
     * Takes raw screen coordinates and compares them with the tag's on-screen bounds, edges
     * included. For a 50×40 tag at (100, 200), the point (150, 240) counts as inside and (151,
     * 240) does not.
     */
    final boolean isTouchInsideRecordingTag(int x, int y) {
        int tagWidth = recordingTagView.getWidth();
        int tagHeight = recordingTagView.getHeight();

        int[] location = new int[2];
        recordingTagView.getLocationOnScreen(location);

        return x >= location[0]
                && x <= location[0] + tagWidth
                && y >= location[1]
                && y <= location[1] + tagHeight;
    }
    
	/**
	 * Child views of the recording tag are looked up inside recordingTagView, so the layout must
	 * hold those ids under R.id.recording_tag. It has to run before refreshViews, which writes to
	 * these fields.
	 */
	private void initViews() {
        leftButton = (ImageView) findViewById(R.id.titlebar_left_btn);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        rightButton = (TextView) findViewById(R.id.titlebar_right_btn);
        headImage = (SmartImageView) findViewById(R.id.head_image);
        maleButton = (TextView) findViewById(R.id.male);
        femaleButton = (TextView) findViewById(R.id.female);
        recordingTagView = findViewById(R.id.recording_tag);
        removeRecordingIcon = (ImageView) recordingTagView.findViewById(R.id.remove_recording_imageview);
        preparingView = recordingTagView.findViewById(R.id.preparing);
        recorderRing = (AudioRecorderRing) recordingTagView.findViewById(R.id.recorder_ring);
        recorderRing.bindViews(R.id.foreground_image, R.id.background_image);
        promptText = (TextView) recordingTagView.findViewById(R.id.pls_say_sth);
        audioRecordLayout = (FrameLayout) findViewById(R.id.audio_record);
        recordIcon = (ImageView) findViewById(R.id.icon_record);
        audioPlayLayout = (SoundPlayLayout) findViewById(R.id.remind_audio_play);
        audioLengthText = (TextView) findViewById(R.id.audio_record_play_length);
        recordingButtonText = (TextView) findViewById(R.id.recording_btn_text);
        
        rightButton.setText(getString(R.string.ppl_complete));
        titleText.setText(getString(R.string.ppl_complete_info));
        audioPlayLayout.setIcons(R.drawable.wall_iamges_play, R.drawable.wall_iamges_stop);
    }

    /**
     * Switches the recording overlay with the finger position: inside the tag it hides the ring
     * and shows the remove icon with the release-to-cancel hint, outside it shows the ring with
     * the talk prompt.
     */
    final void updateRecordingCancelState(int x, int y) {
        if (isTouchInsideRecordingTag(x, y)) {
            recorderRing.setVisibility(View.GONE);
            removeRecordingIcon.setVisibility(View.VISIBLE);
            promptText.setText(R.string.recording_release_cancel_hint);
        } else {
            recorderRing.setVisibility(View.VISIBLE);
            removeRecordingIcon.setVisibility(View.GONE);
            promptText.setText(R.string.pls_talk);
        }
    }

    /**
     * Item order counts: PhotoChoiceListener receives the same array, with take-photo at index 0
     * and gallery at index 1.
     */
    final void showAvatarChoiceDialog() {
        String[] names = new String[] {
                getString(R.string.ppl_complete_info_take_photo),
                getString(R.string.ppl_complete_info_local)
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(names, new PhotoChoiceListener(this,names));
        dialog.show();
    }

    /**
     * An empty gender leaves sGender and sNeedSexInput as they are. Otherwise it matches a
     * literal, a one-letter code, the localized choice or a prefix of it, so "M" gives 0 and "F"
     * gives 1. A value that matches neither keeps the previous sGender.
     */
    private void initSexFromProfile() {
        final String[] names = getResources().getStringArray(R.array.namecard_sex_choices);
        if (!TextUtils.isEmpty(buddyDetail.entry.gender)) {
            sNeedSexInput = false;
            if (buddyDetail.entry.gender.equals("男")
                    || buddyDetail.entry.gender.equals("M")
                    || buddyDetail.entry.gender.equals(names[0])
                    || names[0].startsWith(buddyDetail.entry.gender)) {
                sGender = 0;
            } else if (buddyDetail.entry.gender.equals("女")
                    || buddyDetail.entry.gender.equals("F")
                    || buddyDetail.entry.gender.equals(names[1])
                    || names[1].startsWith(buddyDetail.entry.gender)) {
                sGender = 1;
            }
        }
    }

    /**
     * The selected gender's button is disabled and the other enabled, so only the unchosen one can
     * be clicked. The avatar loads from the thumbnail URL unless there is none or the SD card is
     * shared, and then the add-avatar placeholder is shown.
     */
    final void refreshViews() {
        if (sGender == 1) {
            femaleButton.setEnabled(false);
            maleButton.setEnabled(true);
        } else {
            maleButton.setEnabled(false);
            femaleButton.setEnabled(true);
        }
        String path = PhotoNameUtil.getThumbnailUrl(buddyDetail.entry.photoUrl);
        if (!TextUtils.isEmpty(path) && !CommonUtils.isSdCardShared()) {
            headImage.setImageUrl(path, Integer.valueOf(R.drawable.namecard_add_avatar));
        } else {
            headImage.setImageResource(R.drawable.namecard_add_avatar);
        }
        // The default of -1 means no stored id; whether it gives a null attachment depends on
        // AttachmentUtils.
        long mAttachmentId = MLPreferenceUtils.getLong2(this, "ppl_att_id", -1L);
        audioAttachment = AttachmentUtils.getAttachment(mAttachmentId, this);
        if (audioAttachment != null) {
            // hide the record mic and show audio record play layout
            audioRecordLayout.setVisibility(View.VISIBLE);
            recordIcon.setVisibility(View.GONE);
            // Shows the attachment's height field as the clip length in seconds, e.g. 12 as 12".
            audioLengthText.setText(String.format("%d\"", audioAttachment.height));
            audioPlayLayout.setAttachment(audioAttachment);
            audioPlayLayout.refreshState(SoundPlayLayout.STATE_STOPPED);
            recordingButtonText.setText(getString(R.string.ppl_pop_rerecord));
        } else {
            audioRecordLayout.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
            recordingButtonText.setText(getString(R.string.ppl_complete_info_hold_talk));
        }
        sCanSubmit = !TextUtils.isEmpty(buddyDetail.entry.photoUrl) && audioAttachment != null;
        rightButton.setEnabled(sCanSubmit);
    }

    /**
     * Sends the label for the current sGender as originalValue and the opposite one as newValue
     * under the "sex" key and column.
     */
    final void updateSexOnServer() {
        UpdateProfileTask task = new UpdateProfileTask(this, this);
        task.originalValue = sGender == 0 ? "男" : "女";
        task.newValue = sGender == 0 ? "女" : "男";
        task.fieldKey = "sex";
        task.columnName = "sex";
        task.execute();
    }

    final void takePhotoWithCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file is named from the current day in yyyyMMdd form plus .jpg, so captures on the
        // same day share one path.
        photoPath = CommonUtils.buildFilePath(
                MediaTypes.getMediaDirectory(2),
                DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));

        // Shows a toast and returns without starting anything when no activity can take the
        // intent.
        if (!CommonUtils.isIntentAvailable(getBaseContext(), intent)) {
            Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    final void pickImageFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        if (!CommonUtils.isIntentAvailable(getBaseContext(), intent)) {
            Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_one)),
                REQUEST_PICK_IMAGE);
    }

    /**
     * Posts the photo URL and uuid to the user endpoint formatted with that uuid. It returns true
     * only for a non-empty JSON reply whose "S" equals "ok" regardless of case; an empty body, an
     * IOException or a JSONException gives false.
     */
    final boolean submitProfileInfo() {
        boolean result = false;
        String uuid = JIDUtils.getUuid(buddyDetail.entry.accountId);
        List<BasicNameValuePair> nvs = new ArrayList<BasicNameValuePair>();
        nvs.add(new BasicNameValuePair("head", buddyDetail.entry.photoUrl));
        nvs.add(new BasicNameValuePair("uuid", uuid));
        String url = String.format(NetworkEndpoints.userUrlV31, uuid);
        try {
            String content = HttpRequestHelper.doPost(this, url, nvs);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObj = new JSONObject(content);
                result = jsonObj.has("S") && jsonObj.getString("S").equalsIgnoreCase("ok");
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Writes the current photo URL into the local buddy row for this account; synchronized on the
     * activity, and the result is always true.
     */
    final synchronized boolean updateBuddyPhotoUrl() {
        ContentValues buddyValues = new ContentValues();
        buddyValues.put("photo_url", buddyDetail.entry.photoUrl);
        WifiMessage$Buddy.updateByAccountName(this, buddyValues, buddyDetail.entry.accountId);
        return true;
    }

    /**
     * Does nothing when the recorder holds no file path; the delete result is not checked.
     */
    final void deleteRecordFile() {
        if (!TextUtils.isEmpty(audioRecorder.getFilePath())) {
            File file = new File(audioRecorder.getFilePath());
            file.delete();
        }
    }

    /**
     * Clips under 1000 ms are deleted. Files under 1000 bytes are deleted too, with an error toast
     * only when they are non-empty. Longer clips are capped at 60 s and given 500 ms extra, so
     * 2300 ms becomes 2800 and gives an attachment length of 2, while 75000 ms becomes 60500 and
     * gives 60.
     */
    final void finishRecording() {
        int time = MAX_RECORD_SECONDS * 1000;
        int recordTime = (int) audioRecorder.getDuration();

        if (recordTime < 1000) {
            deleteRecordFile();
        } else {
            File file = new File(audioRecorder.getFilePath());

            if (file.length() < 1000) {
                if (file.length() > 0) {
                    Toast.makeText(this, R.string.recording_error, Toast.LENGTH_SHORT).show();
                }
                file.delete();
            } else {
                if (recordTime > time)
                    recordTime = time;
                recordDurationMs = recordTime + 500; // 0.5s的补偿

                String fileName = CommonUtils.buildFilePath(
                        MediaTypes.getMediaDirectory(3),
                        DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()
                                + ".spx");
                File audioFile = new File(fileName);
                // The recording is moved into the audio media directory under a day-based .spx
                // name, and the attachment points at that new path.
                file.renameTo(audioFile);

                // The attachment reuses the stored "ppl_att_id", or 0 when none is stored, and
                // gets its length in whole seconds.
                audioAttachment = new Attachment(
                        MLPreferenceUtils.getLong2(this, "ppl_att_id", 0L),
                        AttachmentUtils.getMimeType(10, fileName), audioFile.getName(),
                        "",
                        fileName, audioFile.length(),
                        0, recordDurationMs / 1000);
                new AudioUploadTask(this).execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results of every request, including a failed local crop, stop here.
        if (resultCode != RESULT_OK)
            return;

        // The gallery result's data URI goes straight to cropImage.
        if (requestCode == REQUEST_PICK_IMAGE) {
            cropImage(data.getData());
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // get photo from camera
            if (!TextUtils.isEmpty(photoPath)) {
                // The file the camera was told to write is preferred; the returned data URI is the
                // fallback when that file does not exist.
                File photoFile = new File(photoPath);
                if (photoFile.isFile()) {
                    Uri uri = Uri.fromFile(photoFile);
                    cropImage(uri);
                } else if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                }

            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // Uploads whatever CROP_TEMP_PATH holds, whether the system crop wrote it or cropImage
            // scaled into it.
            UploadFileTask taskFile = new UploadFileTask(this, this);
            taskFile.filePath = CROP_TEMP_PATH;
            taskFile.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long buddyId = BuddyCache.getSelfId(this);
        // Without a valid self id or its buddy detail the screen closes before any layout is set,
        // so no view field is used.
        if (buddyId <= 0) {
            finish();
            return;
        }

        buddyDetail = WifiMessage$Buddy.getDetailById(buddyId, this);
        if (buddyDetail == null) {
            finish();
            return;
        }

        setContentView(R.layout.ppl_complete_info_activity);
        // The order counts: views must exist before refreshViews, and initSexFromProfile must set
        // sGender before refreshViews draws the gender buttons.
        initViews();
        initSexFromProfile();
        refreshViews();

        leftButton.setOnClickListener(new CompleteInfoBackListener(this));
        rightButton.setOnClickListener(new FinishToRecordingListener(this));

        headImage.setOnClickListener(new ActionClickListener(this));
        maleButton.setOnClickListener(new CancelClickListener(this));
        femaleButton.setOnClickListener(new ConfirmClickListener(this));

        audioPlayLayout.setOnClickListener(new PlayClickListener(this));

        // The handler is created before the recorder, which receives it.
        handler = new CountdownHandler(this);
        recordingButtonText.setOnTouchListener(new RecordTouchListener(this));

        savedOrientation = getRequestedOrientation();
        audioRecorder = new RecordingCallback(this, this, handler);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any voice playback through the shared PlaybackManager when the screen leaves the
        // foreground.
        PlaybackManager.getInstance(this).stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
