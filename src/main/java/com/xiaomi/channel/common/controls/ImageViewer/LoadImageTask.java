/*
 * The switcher creates one task per image. prepareDrawable runs on the executor thread, and the UI
 * step runs on switcher.handler. The UI step checks again which image is current, because the user
 * may have moved on while the drawable loaded. Only a shown image triggers scheduleNext, so an
 * automatic switch waits until its image is ready.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Runs on the switcher's executor: loads the drawable of an image, and when asked to show it
 * and it is still the current image, shows it on the UI thread and schedules the next switch.
 */
class LoadImageTask implements Runnable {
    final AnimatedImageViewSwitcher switcher;
    final AnimatedImageViewSwitcher.ImageInfo imageInfo;
    final boolean show;
    final SwitcherAnimation.AnimationPattern pattern;

    LoadImageTask(AnimatedImageViewSwitcher switcher, AnimatedImageViewSwitcher.ImageInfo imageInfo, boolean show,
            SwitcherAnimation.AnimationPattern pattern) {
        this.switcher = switcher;
        this.imageInfo = imageInfo;
        this.show = show;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        // Loads the drawable on this background thread; the result says whether it can be shown.
        final boolean ready = switcher.prepareDrawable(imageInfo);
        // When show is false, the task only preloads, and nothing is posted.
        if (!show) {
            return;
        }
        switcher.handler.post(new Runnable() {
            @Override
            public void run() {
                int index = switcher.getCurrentIndex();
                // ImageInfo is compared by identity, and an index of -1 means no image is current.
                // A stale or failed load is dropped without showing anything.
                if (ready && index != -1 && switcher.getImageInfos().get(index) == imageInfo) {
                    switcher.getSwitcherView().showDrawable(imageInfo.getDrawable(), pattern);
                    switcher.scheduleNext();
                }
            }
        });
    }
}
