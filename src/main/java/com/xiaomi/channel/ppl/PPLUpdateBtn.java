/*
 * Pairs an icon with a determinate progress bar, both found by id after inflation. showProgress
 * fixes the bar's maximum at 100 and maps a step count onto it against progressMax, so the bar
 * shows a percentage. setProgressMax and setIcons change the scale and icons for later calls.
 * showProgress must not run before onFinishInflate has set both views.
 */
package com.xiaomi.channel.ppl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xiaomi.channel_mface.R;

/**
 * 碰碰聊界面中带环形进度条的按钮，进度满时切换图标
 */
public class PPLUpdateBtn extends FrameLayout {

    ImageView iconView;
    ProgressBar progressBar;
    private int progressMax = 6;
    private int normalIcon = R.drawable.ppl_icon_kan;
    private int doneIcon = R.drawable.ppl_icon_kan_2;

    public PPLUpdateBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateProgress(ImageView iconView, ProgressBar progressBar, int progress) {
        // Zero or negative counts reset the bar to empty and the icon to normal.
        if (progress <= 0) {
            iconView.setImageResource(normalIcon);
            progressBar.setProgress(0);
        } else if (progress < progressMax) {
            // Integer division: with the default max of 6, progress 2 gives 2*100/6 = 33, and
            // progress 5 gives 83.
            progressBar.setProgress(progress * 100 / progressMax);
            iconView.setImageResource(normalIcon);
        } else if (progress >= progressMax) {
            progressBar.setProgress(100);
            iconView.setImageResource(doneIcon);
        }
    }

    public void setProgressMax(int max) {
        progressMax = max;
    }

    public void setIcons(int normalIcon, int doneIcon) {
        this.normalIcon = normalIcon;
        this.doneIcon = doneIcon;
    }

    public void showProgress(int progress) {
        progressBar.setMax(100);
        updateProgress(iconView, progressBar, progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.kan_btn_bg);
        progressBar = (ProgressBar) findViewById(R.id.kan_progress_bar);
        progressBar.setIndeterminate(false);
    }
}
