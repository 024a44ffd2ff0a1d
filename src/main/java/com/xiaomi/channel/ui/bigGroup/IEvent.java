/*
 * A generic callback that takes any number of typed arguments and returns an untyped result.
 */
package com.xiaomi.channel.ui.bigGroup;

/**
 * An action handed to a dialog or list and run when the user confirms it; params carry what the
 * user entered (none for plain confirms).
 */
public interface IEvent<T> {
    public Object handleEvent(T... params);
}
