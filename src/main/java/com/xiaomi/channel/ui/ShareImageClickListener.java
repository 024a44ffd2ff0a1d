package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel_mface.R;

class ShareImageClickListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    ShareImageClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Null data with a type sets only the MIME type, which is what chooser targets match on.
        intent.setDataAndType(null, "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, activity.imageUri);
        intent.putExtra("sina_share_title", "");
        intent.putExtra("sina_share_url", "");
        activity.startActivity(Intent.createChooser(intent,
                activity.getResources().getText(R.string.choosertitle_sharevia)));
    }
}
