/*
 * One page of the background preview pager. Creating its view shows the entry's image from the
 * activity's bitmap cache when it can; otherwise it starts a task that loads the local file or, if
 * no file exists yet, fetches it from the entry's url. Those tasks write back into previewImage
 * and into the activity's shared state.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

import java.io.File;

public class PreviewFragment extends Fragment {

    public PreviewBackgroundActivity activity;

    ImageView previewImage;

    /**
     * Index of this page in the activity's image list; it is compared with the pager's current
     * item to decide whether this page may enable or disable the controls.
     */
    int position;

    private BackgroundSelectActivity.BkgImgObj item;

    public PreviewFragment() {
    }

    public PreviewFragment(int position, PreviewBackgroundActivity activity) {
        this.position = position;
        this.activity = activity;
        // The entry is looked up once here, so the activity's imageList must already hold this
        // index.
        item = this.activity.imageList.get(position);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // A page that the system made again (the device turned, or the process came back) came
        // through the empty constructor: its activity, index and entry come from its saved state.
        if (this.activity == null) {
            this.activity = (PreviewBackgroundActivity) getActivity();
            this.position = savedInstanceState.getInt("position");
            item = (BackgroundSelectActivity.BkgImgObj) savedInstanceState.getSerializable("item");
        }
        View rootView = inflater.inflate(LayoutIds.preview_background_page, container, false);
        previewImage = (ImageView) rootView.findViewById(IdRes.preview_image);

        LocalImageTask localImageTask;
        RemoteImageTask remoteImageTask;
        String url = this.item.url;
        String localPath = this.item.getLocalPath();

        // sizeType 2 stretches the image to fill the view; any other value keeps its aspect ratio.
        if (this.activity.sizeType == 2) {
            previewImage.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        } else {
            previewImage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        }

        previewImage.setOnClickListener(new PreviewClickListener(this));

        File pic = new File(localPath);
        // Only an existing regular file counts; a missing path or a directory goes to the remote
        // task.
        if (pic.isFile()) {
            Bitmap cached = this.activity.getCachedBitmap(localPath);

            if (cached != null) {
                previewImage.setImageBitmap(cached);

                // A cached image needs no task, so the controls are enabled here directly for the
                // current page.
                if (this.position == this.activity.viewPager.getCurrentItem()) {
                    this.activity.setControlsEnabled(true);
                }
            } else {
                localImageTask = new LocalImageTask(this, localPath);
                AsyncTaskUtils.executeTask(localImageTask, (Void[]) null);
            }
        } else {
            remoteImageTask = new RemoteImageTask(this, url, localPath);
            AsyncTaskUtils.executeTask(remoteImageTask, (Void[]) null);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        // Stored under the same keys that onCreateView reads back; the entry must be Serializable.
        outState.putSerializable("item", item);
    }

    /* Detaches the bitmap from the preview image view. */
    public void releaseImage() {
        if (this.previewImage != null) {
            this.previewImage.setImageDrawable(null);
            // Nulling the field also makes a task that finishes later skip setting its bitmap.
            this.previewImage = null;
        }
    }

}
