/*
 * Mutable pair of float coordinates whose public fields are written in place.
 */
package com.xiaomi.channel.mili;

public class FloatPoint {
  public float posX;
  public float posY;


  public FloatPoint(float x, float y) {
    posX = x;
    posY = y;
  }
}
