/*
 * Maps a verification type code to drawable resource ids for its label and hint. Only 1, 2 and 3
 * count as valid. Any other type gives 0 from both lookups, and isVerified is the same test as
 * isValidType.
 */
package com.xiaomi.channel.common.utils;

import com.xiaomi.channel.common.DrawableResources;

public class VerificationUtils {

    public static boolean isValidType(int type) {
        return ((type == 1) || (type == 2) || (type == 3));
    }

    public static int getLabelResId(int type) {
        // 0 is left for any type outside 1 to 3. For example, getLabelResId(4) returns 0, not a
        // resource id.
        int labelResId = 0;
        switch (type) {
            case 1:
                labelResId = DrawableResources.verification_label_1;
                break;
            case 2:
                labelResId = DrawableResources.verification_label_2;
                break;
            case 3:
                labelResId = DrawableResources.verification_label_3;
                break;
        }
        return labelResId;
    }

    public static int getHintResId(int type) {
        int hintResId = 0;
        switch (type) {
            case 1:
                hintResId = DrawableResources.verification_hint_1;
                break;
            case 2:
                hintResId = DrawableResources.verification_hint_2;
                break;
            case 3:
                hintResId = DrawableResources.verification_hint_3;
                break;
        }
        return hintResId;
    }


    /**
     * True for exactly the types that have a label.
     */
    public static boolean isVerified(int type) {
        return isValidType(type);
    }

    public static int getVerifiedIcon(int type) {
        return getLabelResId(type);
    }

    public static int getVerifiedIconResId(int type) {
        return getLabelResId(type);
    }
}
