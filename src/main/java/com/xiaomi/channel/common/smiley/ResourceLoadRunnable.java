/*
 * Switches the panel adapter to resource emoji for the current category, posts a refresh, then
 * starts async loading of the stored id.
 */
package com.xiaomi.channel.common.smiley;

class ResourceLoadRunnable implements Runnable {
    final AnimEmojiPanel owner;
    final int resId;

    ResourceLoadRunnable(AnimEmojiPanel animEmojiPanel, int i) {
        owner = animEmojiPanel;
        resId = i;
    }

    public void run() {
        owner.adapter.setSource(EmojiSource.RESOURCE, owner.currentCategory);
        owner.postRefresh();
        owner.loadAsync(resId);
    }
}
