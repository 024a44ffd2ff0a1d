/*
 * Gives each image a key; loaders cast the source to the subclasses they know how to load.
 */
package com.xiaomi.channel.common.image.source;

/**
 * Where an image comes from. The key names the image in the memory and disk caches, so two
 * sources with the same key must give the same picture.
 */
public abstract class ImageSource {
    public abstract String getKey();
}
