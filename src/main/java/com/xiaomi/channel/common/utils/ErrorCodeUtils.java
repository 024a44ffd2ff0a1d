/*
 * Maps numeric error codes to string resource ids through a static table filled once at class
 * load. It turns a code into display text or a resource id, falling back to a default message for
 * codes not in the table.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;

import com.xiaomi.channel.common.ResourceIds;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeUtils
{
    protected static Map<Integer, Integer> ERROR_MESSAGES = new HashMap();

    static {
        ERROR_MESSAGES.put(Integer.valueOf(23000), Integer.valueOf(ResourceIds.error_code_23000));
        ERROR_MESSAGES.put(Integer.valueOf(23001), Integer.valueOf(ResourceIds.error_code_23001));
        ERROR_MESSAGES.put(Integer.valueOf(24001), Integer.valueOf(ResourceIds.error_code_24001));
        ERROR_MESSAGES.put(Integer.valueOf(24002), Integer.valueOf(ResourceIds.error_code_24002));
        ERROR_MESSAGES.put(Integer.valueOf(24003), Integer.valueOf(ResourceIds.error_code_24003));
        ERROR_MESSAGES.put(Integer.valueOf(24004), Integer.valueOf(ResourceIds.error_code_24004));
        ERROR_MESSAGES.put(Integer.valueOf(24005), Integer.valueOf(ResourceIds.error_code_24005));
        ERROR_MESSAGES.put(Integer.valueOf(24006), Integer.valueOf(ResourceIds.error_code_24006));
        ERROR_MESSAGES.put(Integer.valueOf(24007), Integer.valueOf(ResourceIds.error_code_24007));
        ERROR_MESSAGES.put(Integer.valueOf(24008), Integer.valueOf(ResourceIds.error_code_24008));
        ERROR_MESSAGES.put(Integer.valueOf(25001), Integer.valueOf(ResourceIds.error_code_25001));
    }

    /**
     * Unknown codes keep their number: for 12345, which is not in the table, the result is the
     * default text, a space, then 12345.
     */
    public static String getErrorMessage(Context context, int code)
    {
        Integer stringId = (Integer)ERROR_MESSAGES.get(Integer.valueOf(code));

        if (stringId != null) {
            return context.getString(stringId.intValue());
        }

        return context.getString(ResourceIds.error_code_default) + " " + String.valueOf(code);
    }

    /**
     * Unlike getErrorMessage, the fallback here is the bare default resource id, so the code
     * number does not reach the caller.
     */
    public static int getErrorStringRes(Context context, int code)
    {
        Integer stringId = (Integer)ERROR_MESSAGES.get(Integer.valueOf(code));

        if (stringId != null) {
            return stringId.intValue();
        }

        return ResourceIds.error_code_default;
    }
}
