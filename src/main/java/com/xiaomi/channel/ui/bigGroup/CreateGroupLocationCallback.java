/*
 * Receives the location result for group creation. A failure is only logged. A found position is
 * stored in the static AppGlobals fields, together with the address the locator reports.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;

class CreateGroupLocationCallback  implements com.xiaomi.channel.common.c.LocationCallback {
    final CreateGroupActivity activity;
    final LocationFinder locator;
    
    CreateGroupLocationCallback(CreateGroupActivity activity, LocationFinder locator){
          this.activity = activity ;
          this.locator = locator ;
  
      }

      @Override
      public void onLocationFailed() {
          MyLog.log("创建群获取地理位置失败！");
      }

      @Override
      public void onLocationFound(double latitude, double longitude) {
          // These shared fields are overwritten on every found location, so later readers see only
          // the latest fix.
          AppGlobals.latitude = latitude;
          AppGlobals.longitude = longitude;
          AppGlobals.address = locator.getAddress();
          MyLog.log("创建群获取地理位置成功：latitude=" + latitude + ",longitude=" + longitude + ",address=" + AppGlobals.address);
      }
  }
