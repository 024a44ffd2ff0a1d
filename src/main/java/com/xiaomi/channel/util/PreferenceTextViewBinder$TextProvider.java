package com.xiaomi.channel.util;

public interface PreferenceTextViewBinder$TextProvider
{
    /**
     * Maps the raw stored string to the text shown in the view.
     */
    public abstract String provideText(String s);
}
