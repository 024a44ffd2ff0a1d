package com.xiaomi.channel.ui;

import android.support.v4.util.LruCache;

/**
 * LRU cache of animemoji holders keyed by id, limited to maxSize entries.
 */
final class AnimemojiHolderCache extends LruCache<Long, MessageListItem$AnimemojiHolder> {
  AnimemojiHolderCache(int maxSize) {
    super(maxSize);
  }

  // Stops the animation of a holder that leaves the cache.
  @Override
  protected void entryRemoved(boolean evicted, Long key, MessageListItem$AnimemojiHolder oldValue,
      MessageListItem$AnimemojiHolder newValue) {
    // Runs on eviction, removal and replacement, so no animation keeps playing out of the cache.
    if (oldValue != null) {
      oldValue.multiTouchView.stop();
    }
  }
}
