/*
 * Action applied to each live listener when an ObserverList notifies.
 */
package com.duowan.mobile.util;

public interface ListenerCallback<L> {
	void invoke(L delegate);
};
