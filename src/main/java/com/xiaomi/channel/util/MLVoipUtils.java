/*
 * Supplies the app's VoIP checks to the shared VoipUtils base by delegating to VoipSupportHelper
 * and the VoipDataModel singleton.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.common.utils.VoipUtils;
import com.xiaomi.channel.data.VoipDataModel;

public class MLVoipUtils extends VoipUtils {

    @Override
    public boolean isVoipAvailable(Context context) {
        return VoipSupportHelper.isVoipEnabled(context);
    }

    @Override
    public boolean isVoipSupported() {
        // Support is judged from the current VoipDataModel's isPeerSpecial flag, not from the
        // device or context.
        return VoipDataModel.getInstance().isPeerSpecial();
    }

    @Override
    public String getCallStatus(UserStatus status, Context context) {
        // getVoipUnsupportedReason yields a string resource id that is resolved against the given
        // context.
        return context.getString(VoipSupportHelper.getVoipUnsupportedReason(status, context));
    }

}
