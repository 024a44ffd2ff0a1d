package com.duowan.mobile.connect;

/**
 * Told by PrimaryManager how the primary and secondary channels change.
 */
public interface AwardCallback {
    /**
     * A channel has become the primary and is connected; it still has to log in.
     */
    public void onPrimaryConnect();

    /**
     * No channel is left to be the primary.
     */
    public void onPrimaryEmpty();

    /**
     * A new standby channel is connected.
     */
    public void onSecondaryChange();
}
