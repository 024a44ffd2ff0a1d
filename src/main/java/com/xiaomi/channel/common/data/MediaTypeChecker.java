/*
 * Answers yes-or-no questions about a message type number with static checks and no state; several
 * methods are aliases or built from others, so isImage and isAudio are the sets that most of the
 * rest depends on.
 */
package com.xiaomi.channel.common.data;

import android.content.Context;

import com.xiaomi.channel.common.ResourceIds;

/**
 * Sorts message and media types into kinds. The numbers are those stored with messages and
 * returned by MediaTypes.getMediaType: 1 text, 2 image, 3 audio, 4 video, 6 location, 8 and 11
 * voice, 9 and 12 picture, 10 speex audio, 15 system notice, 16 and 27 open-app, 17 gif,
 * 18 to 20 reminders, 21 call record, 25 and 26 system lines, 29 sina image, 31 sina audio,
 * 32 sina gif, 100 unknown.
 */
public class MediaTypeChecker {

    public static boolean isImage(int type) {
        switch (type) {
            // Gifs (17, 32) and the Sina image (29) count as images too.
            case 2:
            case 9:
            case 12:
            case 17:
            case 29:
            case 32:
                return true;
            default:
                return false;
        }
    }

    public static boolean isImageType(int type) {
        return isImage(type);
    }

    public static boolean isAudio(int type) {
        switch (type) {
            // Plain audio, both voice types, speex and the Sina audio all count.
            case 3:
            case 8:
            case 10:
            case 11:
            case 31:
                return true;
            default:
                return false;
        }
    }

    public static boolean isAudioType(int type) {
        return isAudio(type);
    }

    public static boolean isVideoType(int type) {
        return type == 4;
    }

    /**
     * Audio and video carry a playing time.
     */
    public static boolean hasPlayTime(int type) {
        return isAudio(type) || isVideoType(type);
    }

    public static boolean isRemind(int type) {
        return type == 18 || type == 19 || type == 20;
    }

    public static boolean isOpenApp(int type) {
        return type == 16 || type == 27;
    }

    /**
     * The attachments of Sina private messages (29, 31, 32), fetched through Sina's file service.
     */
    public static boolean isSharedType(int type) {
        return type == 29 || type == 31 || type == 32;
    }

    /**
     * Images other than gifs are compressed before upload.
     */
    public static boolean shouldCompress(int type) {
        // Example: 2, 9, 12 and 29 give true; 17 and 32 are images but give false.
        return isImage(type) && type != 17 && type != 32;
    }

    /**
     * A type that carries a media file: neither text nor unknown.
     */
    public static boolean isValidMediaType(int type) {
        // Every other number passes, 15 and 18 included, so it does not check that the type is one
        // of the known ones.
        return type != 1 && type != 100;
    }

    /**
     * Notices and call records are made on this device and never sent again.
     */
    public static boolean isExcludedFromResend(int type) {
        // Example: a call record (21) is excluded; a text (1) or image (2) is not.
        return type == 15 || type == 21 || type == 25 || type == 26;
    }

    /**
     * A link to a web page, shared as "{link}realLink".
     */
    public static boolean isWebLinkType(int type) {
        // Type 1 is the text type of the list above.
        return type == 1;
    }

    /**
     * A link to audio or video, shared as "link{title}".
     */
    public static boolean isMediaLinkType(int type) {
        // The same set as hasPlayTime: types 3, 4, 8, 10, 11 and 31.
        return isAudio(type) || isVideoType(type);
    }

    /**
     * The shared text ends with the "{title}" part.
     */
    public static boolean isBraceTail(int type) {
        return isMediaLinkType(type);
    }

    /**
     * The shared text starts with the "{link}" part.
     */
    public static boolean isBraceHead(int type) {
        return isWebLinkType(type);
    }

    /**
     * The text shown in place of a message of the type in a list; empty for a type without one.
     */
    public static String getTypeDescription(int type, Context context) {
        // Open-app and reminder types share no number, so the order of the two tests does not
        // change the result.
        if (isOpenApp(type)) {
            return context.getString(ResourceIds.open_app_message);
        } else if (isRemind(type)) {
            return context.getString(ResourceIds.remind_message);
        }
        // Empty, never null, so callers can show the result as it is.
        return "";
    }
}
