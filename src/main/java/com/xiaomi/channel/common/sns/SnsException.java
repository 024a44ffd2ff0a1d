/*
 * Wraps a failed server reply to an SNS call. The constructor reads the error code from "R" and
 * the description from "Desc", and looks up a localized error text when a context is given. It
 * also builds a multi-line diagnostic message. getUserMessage maps known codes to display strings.
 * A null reply, or one without a code, gets fixed diagnostic text instead.
 */
package com.xiaomi.channel.common.sns;

import android.content.Context;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.ErrorCodeUtils;

import org.json.JSONObject;

public class SnsException extends Exception {

    private static final long serialVersionUID = 6219693033620272635L;

    protected JSONObject response;
    /**
     * -1 means no code: either the reply was null or it had no usable "R" value.
     */
    protected int errorCode = -1;
    protected String desc = "";

    protected Context context;
    protected String errorMessage = "";
    protected String message = "";

    public SnsException(JSONObject json, Context c) {
        response = json;
        context = c;

        if (null == response) {
            message = "Server response is null.";
        } else {
            // optInt falls back to -1 when "R" is absent or not numeric, so such a reply takes the
            // invalid-response branch.
            errorCode = response.optInt("R", -1);
            desc = response.optString("Desc", "Empty desc.");

            if (-1 != errorCode) {
                if (context != null) {
                    errorMessage = ErrorCodeUtils.getErrorMessage(context, errorCode);
                }

                // Appended to the empty field; for example, code 24005 with Desc x yields "Error
                // code: 24005 \nDesc: x \nError message: ..." followed by the looked-up text, or
                // by nothing when there is no context.
                message += String.format("Error code: %d \n", errorCode);
                message += String.format("Desc: %s \n", desc);
                message += String.format("Error message: %s \n", errorMessage);
            } else {
                message = "Server response is invalid.";
            }
        }
    }

    public String getFullMessage() {
        return message;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserMessage() {

        // Without a context no resource can be read, so the full message built at construction is
        // returned instead.
        String message = this.message;

        // With a context, every code yields a resource string: the five listed codes get their own
        // text, and any other code, including -1, gets the default.
        if (null != context) {
            switch (errorCode) {
                case 24003:
                    message = String.format(context.getString(ResourceIds.snsError24003));
                    break;
                case 24005:
                    // The text for this code is a format string, filled with the server's
                    // description.
                    message = String.format(context.getString(ResourceIds.snsError24005), getDesc());
                    break;
                case 24006:
                    message = context.getString(ResourceIds.snsError24006);
                    break;
                case 24007:
                    message = context.getString(ResourceIds.snsError24007);
                    break;
                case 24008:
                    message = context.getString(ResourceIds.snsError24008);
                    break;
                default:
                    message = context.getString(ResourceIds.snsErrorDefault);
            }
        }

        return message;
    }

}
