/*
 * Shows an image passed as intent data and lets the user keep it or discard it. onCreate resolves
 * the URI to file paths and decodes the first path scaled down; if that fails, it shows a toast
 * and finishes. Done returns RESULT_OK along with the incoming intent, so the caller gets the same
 * data back. Discard finishes without setting a result.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

public class ShowPicToSubmitOrCancel extends Activity implements View.OnClickListener {

    public static final int APP_FLAG = CommonApplication.nextId(); 

    private ImageView picView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_done:
            // The incoming intent, URI included, is returned as the result.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            break;
        case R.id.btn_discard:
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pic_to_submit_or_cancel);
        Uri imageUri = getIntent().getData();
        picView = (ImageView)findViewById(R.id.pic_choosed_to_submit_or_cancel);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_discard).setOnClickListener(this);
        boolean success = false;

        // With no URI, nothing is shown and no error is reported; the activity stays open.
        if (imageUri != null) {
            // A null array counts as a failure, in the same way as a failed decode.
            String[] paths = AttachmentUtil.resolveUriPaths(this, 2, imageUri);
            if (paths != null) {
                // Only the first resolved path is decoded, with 480 and 800 passed as the size
                // limits; a file that cannot be decoded gives null.
                Bitmap pic = CommonUtils.decodeScaledBitmap(paths[0], 480, 800);
                if (pic != null) {
                    picView.setImageBitmap(pic);
                    success = true;
                }
            } 
            if (!success) {
                Toast.makeText(this, R.string.open_image_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }    
    
}
