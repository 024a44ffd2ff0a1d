/*
 * Declares one no-argument update method that implementing types must provide.
 */
package com.xiaomi.channel.sinasixin;

public interface Updatable {

  public void update();
}
