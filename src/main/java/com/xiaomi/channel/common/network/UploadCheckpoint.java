/*
 * Saved resume point of a sliced upload: next offset and session values.
 */
package com.xiaomi.channel.common.network;

class UploadCheckpoint {

  String hostingServer;
  String downUrl;
  String tmpId;
  long offset;

}
