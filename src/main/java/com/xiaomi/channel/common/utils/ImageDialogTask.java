/*
 * Shows a dialog whose only content is an image from a resource id, with an OK button and, when a
 * negative action is given, a cancel button. ImagePositiveListener, ImageNegativeListener and
 * ImageCancelListener hold this task and read the actions back from it. Without a negative action
 * the dialog cannot be cancelled, so OK is the only way to leave it.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.xiaomi.channel.common.ResourceIds;

/**
 * Show the dialog with the given image.
 * 
 */
final class ImageDialogTask implements Runnable {

    final Activity activity;
    final int imageResId;
    final Runnable positiveAction;
    final Runnable negativeAction;

    /**
     * Instantiates a new task to show the dialog.
     * 
     * @param activity
     *            The activity.
     * @param imageResId
     *            the resource id of the image to show.
     * @param positiveAction
     *            The positive action.
     * @param negativeAction
     *            The negative action.
     */
    ImageDialogTask(Activity activity, int imageResId,
                        Runnable positiveAction, Runnable negativeAction) {
        this.activity = activity;
        this.imageResId = imageResId;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    @Override
    public void run() {
        // When the activity is already finishing, nothing is shown and neither action runs.
        if (activity.isFinishing()) {
            MyLog.warn("Activity 已经结束，不要再显示对话框");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A bare ImageView created from the activity becomes the whole dialog body; no message
        // text is set.
        ImageView imageview = new ImageView(activity);
        imageview.setImageResource(imageResId);
        builder.setView(imageview);
        builder.setPositiveButton(activity.getString(ResourceIds.image_dialog_ok),
                                new ImagePositiveListener(this));
        // The cancel button, the cancellable flag and the cancel listener are added together, so
        // back and cancel both lead to the same negative action.
        if (negativeAction != null) {
            builder.setNegativeButton(ResourceIds.cancel,
                                    new ImageNegativeListener(this));
            builder.setCancelable(true);
            builder.setOnCancelListener(new ImageCancelListener(this));
        } else {
            builder.setCancelable(false);
        }
        builder.create().show();
    }
}
