/*
 * Builds the smiley panel view once, in the constructor, and drives its status line from the
 * download state. Tab buttons share one SmileyTabListener, and the delete key gets a
 * TouchRepeatListener. A download is started by a click on the status line, or is picked up in the
 * constructor when one is already running; each gets a DownloadListener that receives the panel
 * itself. The package-private updateStatus, showProgress, refreshStatusLater and sendBackspace are
 * not called inside the class; they are left open to those helpers. The recent list is loaded at
 * construction and written back on every showPanel.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * Panel of the emoji tabs that types the chosen smiley into an edit text. The smileys beyond the
 * bundled ones come in one download; the status line offers it and shows its progress. Like
 * AnimEmojiPanel, its hidePanel makes the panel visible and its showPanel hides it.
 */
public class SmileyDownloadPanel implements SmileyPanelHost, View.OnClickListener {
    private static final long ANIMATION_DURATION = 500;
    // how long the status line stays after a download before it fades out
    private static final long STATUS_HIDE_DELAY = 3000;

    private Context context;
    private EditText editText;
    private View rootView;
    private View anchorView;
    /**
     * Set by hidePanel and cleared by showPanel; isPanelShowing reports it.
     */
    private boolean visible;
    private SmileyTabListener tabListener;

    /**
     * Shows the download offer, the kilobytes received or a percentage, and takes the click that
     * starts the download.
     */
    TextView statusText;
    Animation outAnimation;
    // statistics base id of the tab on screen; a click adds the grid position
    int counter;
    // most recent first, saved when the panel is hidden
    LinkedList<String> recentEmojis;
    // the recent list as the recent tab shows it
    LinkedList<String> pendingList = new LinkedList<String>();

    public SmileyDownloadPanel(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
        rootView = LayoutInflater.from(context).inflate(LayoutIds.smiley_panel, null);
        statusText = (TextView) rootView.findViewById(IdRes.smiley_status_text);
        statusText.setOnClickListener(this);
        // Fades from fully opaque to fully transparent over ANIMATION_DURATION (500 ms).
        outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(ANIMATION_DURATION);
        // The recent list is loaded here and saved by showPanel. Between those two calls it lives
        // only in memory.
        recentEmojis = SmileyUtils.loadRecent(context);
        SmileyUtils.checkDownloaded(context);

        tabListener = new SmileyTabListener(this, this, context);
        // Every tab button shares the one listener. hidePanel reuses it by passing the first tab's
        // view to it, as a click would.
        for (int id : SmileyUtils.TAB_IDS) {
            rootView.findViewById(id).setOnClickListener(tabListener);
        }
        // The touch listener is set on the delete icon's parent, so a touch anywhere on the key
        // reaches it, not only on the icon.
        View deleteKey = (View) rootView.findViewById(IdRes.delete_icon).getParent();
        deleteKey.setOnTouchListener(new TouchRepeatListener(this));

        // A download started before this panel existed reports its progress here too.
        if (SmileyUtils.isDownloading()) {
            AppGlobals.networkManager.addProgressListener(SmileyUtils.DOWNLOAD_TASK_KEY,
                    new DownloadListener(this, context, this));
        }
    }

    final void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    final void updateStatus(SmileyDownloadState state) {
        // While downloading, the line shows the bytes received divided by 1024 with integer
        // division (5000 bytes reads 4) and the emoji count. When nothing is downloaded it shows
        // the offer. Any other state, including INCOMPLETE and DOWNLOAD_FAILED, hides the line.
        if (state == SmileyDownloadState.DOWNLOADING) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(context.getString(ResourceIds.smiley_download_progress,
                    AppGlobals.networkManager.getDownloadedLength(SmileyUtils.DOWNLOAD_TASK_KEY) / 1024L,
                    SmileyUtils.EMOJI_COUNT));
        } else if (state == SmileyDownloadState.NOT_DOWNLOADED) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(context.getString(ResourceIds.smiley_download_hint, SmileyUtils.EMOJI_COUNT));
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * @param percent
     *            0 to 100; the download itself counts for 90 of them
     */
    final void showProgress(int percent) {
        statusText.setVisibility(View.VISIBLE);
        // The text is only the number and a percent sign, so 45 reads "45%". No range check is
        // made.
        statusText.setText(percent + "%");
    }

    final void refreshStatusLater() {
        // ScrollHintRunnable is posted through the status view to run after STATUS_HIDE_DELAY (3
        // s). Each call queues another run, and nothing here cancels one.
        statusText.postDelayed(new ScrollHintRunnable(this), STATUS_HIDE_DELAY);
    }

    /**
     * A down event and then an up event, as a real key press sends, so the edit text handles
     * exactly one delete press.
     */
    final void sendBackspace() {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * A click on the status line starts the download when there is none yet.
     */
    @Override
    public void onClick(View v) {
        // Returns at once while a download runs or after one has finished, so repeated taps start
        // at most one download.
        if (SmileyUtils.isDownloading() || SmileyUtils.sDownloaded) {
            return;
        }
        // Storage is checked before any folder work: unmounted or read-only storage, and less than
        // 1 MB free, each get their own toast.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardReadOnly()) {
            Toast.makeText(context, ResourceIds.smiley_download_no_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isSdCardFull()) {
            Toast.makeText(context, ResourceIds.smiley_download_storage_full, Toast.LENGTH_SHORT).show();
            return;
        }
        // The folder is created when it is absent and gets a .nomedia file, so the gallery does
        // not list what is stored there.
        File dir = new File(SmileyParser.baseDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
            CommonUtils.prepareDirectory(dir);
        }
        File saveFile = new File(dir, SmileyParser.EMOJI_ARCHIVE_NAME);
        // 0% is shown at once, before the network reports anything. Each start gets its own new
        // DownloadListener.
        showProgress(0);
        SmileyUtils.startDownload(anchorView, SmileyParser.EMOJI_DOWNLOAD_URL, saveFile, context,
                new DownloadListener(this, context, this));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isPanelShowing() {
        return visible;
    }

    /**
     * This makes the panel visible, on the recent and emoji tab.
     */
    @Override
    public void hidePanel() {
        // The first tab is opened by handing its view to the tab listener, exactly as a click on
        // it would.
        visible = true;
        rootView.setVisibility(View.VISIBLE);
        tabListener.onClick(rootView.findViewById(SmileyUtils.TAB_IDS[0]));
    }

    /**
     * This hides the panel, and saves the recent smileys first.
     */
    @Override
    public void showPanel() {
        // The recent list is written on every hide, even when nothing changed.
        SmileyUtils.saveRecent(context, recentEmojis);
        visible = false;
        rootView.setVisibility(View.GONE);
        // The status line is hidden too, so a progress text or hint does not stay behind with the
        // panel gone.
        statusText.setVisibility(View.GONE);
    }
}
