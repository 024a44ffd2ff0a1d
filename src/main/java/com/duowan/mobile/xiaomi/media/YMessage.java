package com.duowan.mobile.xiaomi.media;

/**
 * All the supported message enums.
 */
class YMessage {
    // OPs, arguments: uid, sid, subSid, cookie, loginstamp, cookiekeyVer
    public final static int OP_PREPARE = 202;
    // OPs, arguments: nothing.
    public final static int OP_CONNECT = 203;
    // OPs, arguments: nothing.
    public final static int OP_DISCONNECT = 205;
    // OPs, arguments: nothing.
    public final static int OP_START_RECORDER = 223;
    // OPs, arguments: nothing.
    public final static int OP_STOP_RECORDER = 224;
    // OPs, arguments: nothing.
    public final static int OP_PAUSE_MEDIA = 232;
    // OPs, arguments: nothing.
    public final static int OP_RESUME_MEDIA = 233;
    // OPs, arguments: codecType, sampleRate, voiceSplit, frameNum
    public final static int OP_RESET_CODEC_TYPE = 234;
    // OPs, arguments: connection number
    public final static int OP_SET_CONNECTION_NUMBER = 235;
    // OPs, arguments: enable agc, val
    public final static int OP_ENABLE_AGC = 236;
    // OPs, arguments: enable voice detect
    public final static int OP_ENABLE_VOICE_DETECT = 237;
    // OPs, arguments: vol level
    public final static int OP_SET_VOL_LEVEL = 238;
    // OPs, arguments: mic type
    public final static int OP_SET_MIC_TYPE = 239;
    // OPs, arguments: prefetch, capacity
    public final static int OP_SET_JITTERBUFFER = 240;
    // OPs, arguments: enable
    public final static int OP_ENABLE_REC_TO_FILE = 241;
    // OPs, arguments: mute threshold, voice threshold
    public final static int OP_SET_VAD_CONFIG = 242;
    // OPs, arguments: enable
    public final static int OP_ENABLE_AECM = 243;
    // OPs, arguments: mute
    public final static int OP_MUTE_ME = 244;
    // Group chat, arguments: enable
    public final static int OP_GROUP_CHAT = 245;
    // Stereo player, argument : enable
    public final static int OP_STEREO_PLAYER = 246;
    // Player's max prefetch count,argument: count
    public final static int OP_JB_MAX_PREFETCH = 247;
    // Max Player count,argument: count
    public final static int OP_PLAYER_MAX_COUNT = 248;
    // send silence packet
    public final static int OP_SEND_SILENCE_PACK = 249;
    // player's discard frame threshold, arguments: discardFrameThreshold
    public final static int OP_JB_DISCARD_FRAME_THRESHOLD = 250;
    // Mixer's enable, arguments: mixerEnabled
    public final static int OP_ENABLE_MIXER = 251;
    // aec var, argument : aecVar
    public final static int OP_AEC_VAR = 252;

    /**
     * Threshold for the audio player's recover count, argument: threshold.
     */
    public final static int OP_SET_RECOVER_COUNT_THRESHOLD = 253;

    // Mute all players, arguments: mute
    public final static int OP_MUTE_PLAYER = 254;
    // enable peer-to-peer ping, arguments: enable
    public final static int OP_ENABLE_PEER_ALIVE = 255;
    // OPs for the server list, arguments: OP, SIZE and the IPInfo entries
    public final static int OP_IP = 300;

    /**
     * Shares the value 304 with the remove server list code that OP_IP reads from its OP key.
     */
    public final static int MODE_1ON1 = 304;
    /**
     * Message sent back to the client with the current speaker uid list.
     */
    public final static int MEDIA_SPEAKER = 604;
    /**
     * Message sent back to the client with a connection status and two parameters.
     */
    public final static int MEDIA_CONNECTION_EVENT = 609;
    /**
     * Message sent back to the client with periodic media statistics.
     */
    public final static int MEDIA_STATISTICS = 611;

    // Message content key name.
    public final static String CONTENT_VALUE_INDEX = "INDEX_VALUE";
}
