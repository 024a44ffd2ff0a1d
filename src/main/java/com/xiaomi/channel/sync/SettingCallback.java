package com.xiaomi.channel.sync;

/**
 * Privacy setting update callback listener, which is called after a privacy
 * setting is updated completely.
 */
public interface SettingCallback {

    /**
     * This method will be called after a privacy setting is updated completely.
     * 
     * @param result TRUE if the updating setting operation performs
     *            successfully at server side, otherwise FALSE
     */
    void onComplete(boolean result);

}
