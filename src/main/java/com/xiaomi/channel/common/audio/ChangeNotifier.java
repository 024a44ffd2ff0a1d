/*
 * Sets the changed flag before each notifyObservers(Object), so every call reaches the observers.
 */
package com.xiaomi.channel.common.audio;

import java.util.Observable;

public class ChangeNotifier extends Observable {

	@Override
	public void notifyObservers(Object data) {
		super.setChanged();
		super.notifyObservers(data);
	}
}
