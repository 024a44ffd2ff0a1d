/*
 * Shows one image full screen from the intent's data URI. For anything other than a GIF, it
 * decodes the file and scales small images up to fit the display. A tap or the menu toggles the
 * title and operation bars together, and the screen can show file details and share to the wall or
 * to picked friends. When the intent names an attachment without a title, the screen downloads it
 * while a loading bar is shown. displayMetrics must be filled in onCreate before the image loads,
 * and imageUri is cleared once it has been handed to a compose screen so it is passed on only
 * once.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.ImageViewer.IModeSwitchable;
import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.controls.ImageViewer.ImageNavigatorView;
import com.xiaomi.channel.common.controls.ImageViewer.InputStreamLoader;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageViewAndDownloadActivity extends Activity implements IModeSwitchable {
    public static final String EXTRA_TXT_MSG = "txt_msg";
    public static final String EXTRA_DOWNLOAD_ATTACHMENT_ID = "ext_download_attachment_id";
    public static final String EXTRA_FLAG = "flag";
    public static final String VALUE_CLOSE = "close";
    /**
     * toggleMode flips between these two values with 1 - mode, so they must stay 0 and 1.
     */
    private static final int MODE_HIDDEN = 0;
    private static final int MODE_VISIBLE = 1;

    public static final String EXTRA_DOODLE = "ext_doodle";

    Uri imageUri;
    String imagePath;
    String mimeType;
    Bitmap bitmap;
    private int mode;
    View operationBar;
    private String imageDescription;
    Attachment attachment;

    int imageWidth;
    int imageHeight;

    /**
     * A process-wide id taken from CommonApplication.nextId() when the class loads.
     */
    public static final int DEFAULT_SCREEN_FLAG = CommonApplication.nextId();
    private ImageNavigatorView imageGallery;

    ImageGalleryAdapter galleryAdapter;

    /**
     * Filled from the default display in onCreate; computeFitSize and loadImageFromIntent depend
     * on it.
     */
    final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Keeps the aspect ratio and fills one screen side. On a 720x1280 display (ratio 0.5625), a
     * 300x400 image (0.75) is wider, so height = 720 / 0.75 = 960 and the result is 720x960. A
     * 100x400 image (0.25) gives width = 0.25 * 1280 = 320, so 320x1280.
     */
    final Pair<Float,Float> computeFitSize(float width, float height) {
        float actualWidth = displayMetrics.widthPixels;
        float actualHeight = displayMetrics.heightPixels;

        float ratio = width / height;
        float dstRatio = actualWidth / actualHeight;

        if (ratio < dstRatio) {
            actualWidth = ratio * actualHeight;
        } else {
            actualHeight = actualWidth / ratio;
        }

        return new Pair<Float, Float>(actualWidth, actualHeight);
    }


    /**
     * Needs the layout already set, since every id is looked up in the content view.
     */
    private void bindClickListeners() {
        findViewById(R.id.show_info).setOnClickListener(new ImageInfoToggleListener(this)); // imageInfo
        findViewById(R.id.image_share).setOnClickListener(new ShareImageClickListener(this)); // share
        findViewById(R.id.hand_write).setOnClickListener(new ConfirmImageClickListener(this));
        findViewById(R.id.save_img_btn).setOnClickListener(new SaveImageClickListener(this)); //save
        findViewById(R.id.back_btn).setOnClickListener(new CloseImageClickListener(this)); // back

        findViewById(R.id.image_share_qucik).setOnClickListener(new ActionClickListener(this)); // share
    }

    /**
     * onCreate assigns operationBar before the first call, because this method uses it directly.
     */
    private void setMode(int m) {
        int visibility = 0;

        View titlebar = findViewById(R.id.title_bar);

        switch (m) {
            case MODE_HIDDEN:
                visibility = View.INVISIBLE;
                break;
            case MODE_VISIBLE:
                visibility = View.VISIBLE;
                break;
            default:
                throw new IllegalArgumentException("the mode is invalid " + m);
        }

        operationBar.setVisibility(visibility);
        titlebar.setVisibility(visibility);
        this.mode = m;
    }

    /**
     * Ids of zero or less and unknown buddies are ignored. Otherwise the compose screen gets the
     * image as its data, and imageUri is cleared so a later hand-off cannot resend it.
     */
    void openChatWithBuddy(long l) {
        if (l <= 0)
            return;
        BuddyEntryDetail detail = WifiMessage$Buddy.getDetailById(l, this);
        if (detail == null)
            return;
        Intent composeIntent = ComposeMessageActivity.createIntent(this,
                detail.entry.accountId);
        composeIntent.setData(imageUri);
        finish();
        startActivity(composeIntent);
        // clear the data in activity
        imageUri = null;
    }

    /**
     * Selects tab 3 every time, but publishes only when the URI has the file scheme. Other schemes
     * just switch tabs.
     */
    void shareToWall(Uri imageUri) {
        XMTabActivity.selectTab(3);
        String path = null;

        if (imageUri.getScheme().equals("file")) {
            path = imageUri.getPath();
        }

        if (!TextUtils.isEmpty(path)) {
            WallListActivity wallActivity =
                    (WallListActivity)XMTabActivity.getTabActivity(WallListActivity.class);
            wallActivity.publishImagePath(path);
        }
    }

    /**
     * A null URI counts as not a file.
     */
    private static boolean isFileUri(Uri uri) {
        return uri != null && uri.getScheme().toString().equals("file");
    }


    /**
     * The list order is wall first, then friends.
     */
    final void showShareDialog() {
        final String[] items = {
                (String) this.getResources().getText(R.string.share_file_to_wall),
                (String) this.getResources().getText(R.string.share_file_to_friends)
        };

        AlertDialog dialog = (new AlertDialog.Builder(this)).
                setTitle(R.string.select_share_title).setItems(items, new ImageDialogClickListener(this)).create();

        dialog.show();
    }

    /**
     * The picker's result comes back in onActivityResult under DEFAULT_MAX_SELECTION as the
     * request code.
     */
    final void shareToFriends() {
        XMTabActivity.selectTab(2);

        Intent intent = XMTabActivity.createTabIntent(this, RecipientsSelectActivity.class);

        startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
    }

    /**
     * Registering this activity as IModeSwitchable lets the gallery call toggleMode.
     */
    private void initGallery() {
        galleryAdapter = new ImageGalleryAdapter(this, this);
        imageGallery = (ImageNavigatorView)findViewById(R.id.full_image_gallery);
        imageGallery.setAdapter(galleryAdapter);
        imageGallery.setSelection(0);
        imageGallery.setModeSwitchable(this);
    }

    /**
     * Works only for local files, since imagePath is set only for file URIs. The time shown is the
     * file's last-modified time, not a creation time.
     */
    final void showImageInfo() {
        if (this.imagePath == null) {
            return;
        }
        File f = new File(this.imagePath);

        TextView text_title = (TextView) findViewById(R.id.image_title);
        text_title.setText(((String) getResources().getText(R.string.file_title)) + f.getName());
        TextView text_createTime = (TextView) findViewById(R.id.image_create_time);
        Date lastModifiedDate = new Date(f.lastModified());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        text_createTime.setText(((String) getResources().getText(R.string.file_create_time)) + dateFormat.format(lastModifiedDate));

        TextView text_widthHeight = (TextView) findViewById(R.id.image_width_height);
        // No bitmap is decoded for GIFs, so their width and height are read here before display.
        if(isGif())readImageSize();
            text_widthHeight.setVisibility(View.VISIBLE);
            text_widthHeight.setText(((String) getResources().getText(R.string.file_width_height)) + String.format("%dx%d", this.imageWidth, this.imageHeight));

        TextView image_size = (TextView) findViewById(R.id.image_size);
        image_size.setText(getString(R.string.file_size) + Formatter.formatFileSize(this, f.length()));
        // The description line stays hidden unless the intent carried text.
        if (!TextUtils.isEmpty(this.imageDescription)) {
            TextView image_description = (TextView) findViewById(R.id.image_desc);
            image_description.setText(getString(R.string.image_desc, this.imageDescription));
            image_description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A GIF counts as loaded without decoding anything. Any other type needs a decoded bitmap.
     * Images narrower and shorter than the screen are scaled up with computeFitSize, and larger
     * ones are kept at full size.
     */
    private boolean loadImageFromIntent() {
        boolean loadSucceded = true;
        Intent intent = this.getIntent();

        if (intent != null) {
            imageDescription = intent.getStringExtra(EXTRA_TXT_MSG);
            imageUri = intent.getData();
            if (isFileUri(imageUri)) {
                imagePath = imageUri.getPath();
            }

            mimeType = intent.getType();


            if (!this.isGif()) {
                bitmap = ImageLoader.loadBitmap(imagePath);
                if (bitmap != null) {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    // Both sides must be strictly smaller than the screen for scaling to happen.
                    if (imageWidth < displayMetrics.widthPixels && imageHeight < displayMetrics.heightPixels) {
                        Pair<Float, Float> sizePair = computeFitSize(imageWidth, imageHeight);
                        try {
                            Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, sizePair.first.intValue(), sizePair.second.intValue(), true);
                            if (resizedBmp != null) {
                                bitmap = resizedBmp;
                            }
                        } catch (OutOfMemoryError e) {
                            MyLog.error("OOM in init ", e);
                        }
                    }
                }

                loadSucceded = bitmap != null;
            }
        } else {
            loadSucceded = false;
        }

        return loadSucceded;
    }

    /**
     * A null type is not a GIF, and the prefix test also matches types that carry parameters.
     */
    final boolean isGif() {
        return this.mimeType != null ? this.mimeType.startsWith("image/gif") : false;
    }

    /**
     * Only the decode options' outWidth and outHeight are used, which fill the width and height
     * fields for showImageInfo.
     */
    private void readImageSize() {
        final BitmapFactory.Options options = ImageLoader.getBitmapOptions(new InputStreamLoader(this.imagePath));
        this.imageWidth = options.outWidth;
        this.imageHeight = options.outHeight;
    }

    @Override
    public void toggleMode() {
        // 0 becomes 1 and 1 becomes 0; any other mode would make setMode throw.
        setMode(1 - mode);
    }

    /**
     * Only successful picker results act. With no recipients or no image, nothing happens. One
     * recipient opens a compose screen directly, and several go through GroupManager's group-name
     * dialog first.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            final Intent intent = new Intent();

            intent.putExtra(EXTRA_FLAG, VALUE_CLOSE);
            if (requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
                final String[] recipients = data.getStringArrayExtra("ext_sel_recips");
                if (recipients != null && recipients.length > 0) {
                    if (imageUri != null) {
                        if (recipients.length == 1) {
                            Intent dstIntent =
                                    new Intent(this, ComposeMessageActivity.class);

                            dstIntent.putExtra("account_name", recipients[0]);
                            dstIntent.setData(imageUri);
                            // The result is set before finish so the caller receives the close
                            // flag.
                            setResult(RESULT_OK, intent);
                            startActivity(dstIntent);
                            finish();
                            // only allow resume this activity once
                            imageUri = null;
                        } else {
                            List<String> jids = new ArrayList<String>(recipients.length);
                            for (String s :recipients) {
                                jids.add(s);
                            }

                            GroupManager manager =  GroupManager.getInstance(this);
                            manager.showGroupNameDialog(this, jids, new ImageTaskCallback(this));
                        }
                    }
                }
            }
        }
    }

    /**
     * Pins the window to the top of the screen at full display width and full height.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = dm.widthPixels;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;

        this.getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadImageFromIntent, which compares against and scales to these metrics.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // requestWindowFeature must come before setContentView, or the platform rejects it.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_download_image);
        if (!loadImageFromIntent()) {
            Toast.makeText(this, R.string.open_single_image_failure, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Hand-writing is offered only for non-GIF images, and EXTRA_DOODLE defaults to true
            // when absent.
            boolean enableHandwrite = !this.isGif() && getIntent().getBooleanExtra( EXTRA_DOODLE, true);
            if (!enableHandwrite) {
                findViewById(R.id.hand_write).setVisibility(View.GONE);
                findViewById(R.id.hand_write_blank).setVisibility(View.GONE);
            }

            operationBar = findViewById(R.id.operation_bar);
            setMode(MODE_HIDDEN);
            initGallery();
            bindClickListeners();
            final View loadingBar = findViewById(R.id.loading_progressbar);
            final Intent intent = getIntent();

            // A missing id extra becomes -1 for the lookup.
            attachment = AttachmentUtils.getAttachment(
                    intent.getLongExtra(EXTRA_DOWNLOAD_ATTACHMENT_ID, -1L), this);
            // No attachment, or one that already has a title, skips the download, hides the
            // progress bar and shows the quick-share button. Without a network connection nothing
            // here hides the loading bar.
            if (attachment == null
                    || !TextUtils.isEmpty(attachment.title)) {
                loadingBar.setVisibility(View.GONE);
                findViewById(R.id.image_share_qucik).setVisibility(View.VISIBLE);
                operationBar.setVisibility(View.INVISIBLE);
            } else {
                if (CommonUtils.isNetworkAvailable(this)) {
                    int mediaType = MediaTypes.getMediaType(attachment.url);

                    AttachmentUtils.downloadAttachment(this, attachment, mediaType, new ImageDownloadCallback(this, loadingBar));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
    	// Releases the bitmap's pixels, skipping one that is already recycled.
    	if (bitmap != null && !bitmap.isRecycled()) {
    		bitmap.recycle();
    	}
        super.onDestroy();
    }

    /**
     * Opening and closing the menu each toggle the bars, so they end up where they were.
     */
    public void onOptionsMenuClosed(Menu menu) {
        toggleMode();
        super.onOptionsMenuClosed(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleMode();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progress is cleared by the attachment's thumbnail key each time the screen stops.
        if (attachment != null) {
            AttachmentUtils.deleteProgress(this, attachment.thumbnail);
        }
    }
}
