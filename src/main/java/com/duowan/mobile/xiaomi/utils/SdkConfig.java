/*
 * Holds one process-wide set of flags and counts. init creates the instance and applies defaults,
 * and getInstance hands it out. reset restores those defaults on the existing instance, so
 * references already held see the change.
 */
package com.duowan.mobile.xiaomi.utils;

/**
 * <font color='red'>[!!!]注意:</font> 该类需要先完成初始化（init）才能使用。多个线程共用该Config时需要进行同步处理。
 */
public final class SdkConfig
{
    private boolean first;

    private boolean second;

    private boolean third;

    private int pendingCount;

    private int minCount;

    /**
     * Only 1 or 2; the setter rejects anything else, and the default is 2.
     */
    private int frameNumInVoiceEx;

    private boolean disabled;

    /**
     * Jitter Buffer 最大预取数量
     */
    private int jbMaxPrefetchCount;

    /**
     * These initializers are overwritten by applyDefaults, which the constructor runs.
     */
    private boolean defaultEnabled = true;

    private boolean forced = false;

    private static SdkConfig instance;

    public static SdkConfig getInstance()
    {
        // Calls made before init fail here instead of returning null.
        if (instance==null)
            throw new IllegalStateException("SdkConfig not initialized yet!");

        return instance;
    }

    /**
     * Calling init again builds a new instance; references taken earlier keep the old object and
     * no longer see later settings.
     */
    public static void init() {
        instance = new SdkConfig();
        instance.applyDefaults();
    }

    /**
     * Requires init first; with no instance this throws NullPointerException.
     */
    public static void reset() {
        instance.applyDefaults();
    }

    private SdkConfig()
    {
        applyDefaults();
    }

    /**
     * Goes through the public setters, so defaults obey the same checks, such as the 1-or-2 rule
     * for frame count.
     */
    private void applyDefaults() {
        setFirstEnabled(false);
        setSecondEnabled(false);
        setThirdEnabled(false);
        setDisabled(false);
        setJbMaxPrefetchCount(0);
        setPendingCount(10);
        setMinCount(5);
        setFrameNumInVoiceEx(2);
        setForced(false);
        setDefaultEnabled(true);
    }

    public void setJbMaxPrefetchCount(int jbPrefetchCount)
    {
        this.jbMaxPrefetchCount = jbPrefetchCount;
    }

    public void setFirstEnabled(boolean firstEnabled)
    {
        this.first = firstEnabled;
    }
    
    public void setPendingCount(int pendingCount)
    {
        this.pendingCount = pendingCount;
    }

    public void setSecondEnabled(boolean secondEnabled)
    {
        this.second = secondEnabled;
    }
    
    public void setMinCount(int minCount)
    {
        this.minCount = minCount;
    }

    public void setThirdEnabled(boolean thirdEnabled)
    {
        this.third = thirdEnabled;
    }

    public void setFrameNumInVoiceEx(int frameNumInVoiceEx)
    {
        if (frameNumInVoiceEx != 1 && frameNumInVoiceEx != 2)
            throw new IllegalArgumentException("FrameNumInVoiceEx ONLY could be 1 or 2!");

        this.frameNumInVoiceEx = frameNumInVoiceEx;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public boolean isFirstEnabled()
    {
        return first;
    }

    public void setDefaultEnabled(boolean defaultEnabled)
    {
        this.defaultEnabled = defaultEnabled;
    }

    public boolean isSecondEnabled() {
        return second;
    }

    public void setForced(boolean forced)
    {
        this.forced = forced;
    }

    // "second-only" is off while disabled is true
    public boolean isSecondOnlyEnabled() {
        return second && !disabled;
    }
    
    public boolean isThirdEnabled() {
        return third;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public int getJbMaxPrefetchCount()
    {
        // Zero, the default, or any negative value counts as unset, so reading throws until
        // setJbMaxPrefetchCount gets a positive number.
        if (jbMaxPrefetchCount <= 0)
            throw new IllegalStateException("JB Max Prefetch Count not configured!");

        return jbMaxPrefetchCount;
    }

    public int getMinCount() {
        return minCount;
    }
    
    public int getPendingCount()
    {
        return pendingCount;
    }

    public int getFrameNumInVoiceEx()
    {
        return frameNumInVoiceEx;
    }

    public boolean isDefaultEnabled()
    {
        return defaultEnabled;
    }

    public boolean isForced()
    {
        return forced;
    }
}
