/*
 * Lets the user attach a text message to one image and hand both back to the calling screen.
 * onCreate first resolves the image, either from an attachment id in the intent or from the
 * intent's data URI; if neither gives a path it shows a toast and finishes before any view is
 * wired. Otherwise it wires the Done and Discard buttons, a non-focusable preview field that opens
 * a floating input dialog, and the image gallery. Done passes the preview text to returnResult,
 * which sends back the text plus either the attachment id or the image path.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.controls.ImageViewer.ImageNavigatorView;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel_mface.R;

public class ComposeImageActivity extends Activity implements OnClickListener { 
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_TEXT_MESSAGE = "text_message";
    public static final String EXTRA_ATTACHMENT_ID = "attachment_id";
    public static final String EXTRA_INIT_TEXT = "ext_init_txt";
    public static final int appFlags = CommonApplication.nextId();
    
    String imagePath;
    private long attachmentId;
    private FloatInputDialog inputDialog;
    EditText textEditor;
    
    private TextView doneButton;
    private TextView discardButton;
    LinearLayout inputPanel;
    LinearLayout buttonPanel;
    EditText previewEditor;
    private ImageNavigatorView imageGallery;
    private int orientation = 0;

    private void initGallery() {
        imageGallery = (ImageNavigatorView) findViewById(R.id.full_image_gallery);
        imageGallery.setAdapter(new GalleryAdapter(this, this));
        imageGallery.setSelection(0);
    }
    
    /**
     * Builds the result intent: a non-zero attachmentId is returned alone, otherwise the resolved
     * imagePath is returned. The soft keyboard is hidden before finishing so it is not left open
     * over the calling screen.
     */
    final void returnResult(CharSequence charSequence) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TEXT_MESSAGE, charSequence.toString());
        if (attachmentId != 0) {
            intent.putExtra(EXTRA_ATTACHMENT_ID, attachmentId);
        } else {
            intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        }
        setResult(Activity.RESULT_OK, intent);
        InputMethodManager inputmethodmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        finish();
    }

    /**
     * Returns false when there is no intent or when a zero attachment id comes with a data URI
     * that resolves to no path. A non-zero EXTRA_UID takes priority, and the image path then comes
     * from the attachment's title. Of several resolved paths only the first is used.
     */
    private boolean loadImageSource() {
        boolean ret = false;
        Intent intent = getIntent();
        if (intent != null) {
            attachmentId = intent.getLongExtra(Intent.EXTRA_UID, 0L);
            if (attachmentId != 0L) {
                imagePath = AttachmentUtils.getAttachment(attachmentId, this).title;
                ret = true;
            } else {
                String[] filePath = AttachmentUtil.resolveUriPaths(this, 2, intent.getData());
                if (filePath != null && filePath.length >= 1) {
                    imagePath = filePath[0];
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * previewEditor must already be assigned, which is why onCreate looks it up before calling
     * this. Input is capped at 140 characters, and the initial text is put into both the preview
     * and the dialog so they start out the same.
     */
    private void initInputDialog() {
        String s = getIntent().getStringExtra(EXTRA_INIT_TEXT);
        inputDialog = new FloatInputDialog(this, new ComposeImageFloatInputListener(this));
        inputDialog.setMaxLength(140);
        previewEditor.setText(s);
        inputDialog.setInputValue(s);
    }
    
    /**
     * The dialog is reopened with the current preview text, so earlier edits carry over.
     */
    final void showInputDialog() {
        String s = previewEditor.getText().toString();
        inputDialog.showInput(s, "");      
    }
    
    public void onClick(View view) {
        switch (view.getId()) {
        default:
            break;

        case R.id.btn_done:
            returnResult(previewEditor.getText().toString());
            break;

        // Discard finishes without calling setResult, so the caller gets the default canceled
        // result and no extras.
        case R.id.btn_discard:
            finish();
            break;
        }
    }
    
    /**
     * Only a real orientation change while the dialog is showing closes the smiley panel. The
     * orientation field is updated only in that case.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (inputDialog.isShowing() && orientation != configuration.orientation) {
            orientation = configuration.orientation;
            inputDialog.dismissSmileyPanel();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        requestWindowFeature(1);
        setContentView(R.layout.compose_image);
        // Returning here skips all view setup, so none of the listeners or the dialog exist after
        // a failed load.
        if (!loadImageSource()) {
            Toast.makeText(this, R.string.open_single_image_failure, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        orientation = getResources().getConfiguration().orientation;
        textEditor = (EditText)findViewById(R.id.embedded_text_editor);
        textEditor.setOnEditorActionListener(new ComposeImageEditorActionListener(this));

        doneButton = (TextView)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        discardButton = (TextView)findViewById(R.id.btn_discard);
        discardButton.setOnClickListener(this);

        // Looks up the same view as textEditor. It is made non-focusable so that tapping it runs
        // the click listener instead of editing in place.
        previewEditor = (EditText)findViewById(R.id.embedded_text_editor);
        previewEditor.setFocusable(false);
        previewEditor.setOnClickListener(new ComposeImageClickListener(this));
        initInputDialog();
        initGallery();

        inputPanel = (LinearLayout)findViewById(R.id.input_panel);
        buttonPanel = (LinearLayout)findViewById(R.id.btn_panel);
        TextView textview = (TextView)buttonPanel.findViewById(R.id.btn_done);
        textview.setText(R.string.publish);
    }

    /**
     * Closes a still-showing input dialog so its window does not outlive the activity.
     */
    protected void onDestroy() {
        if (inputDialog != null && inputDialog.isShowing())
            inputDialog.dismiss();
        super.onDestroy();
    }

    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    
}
