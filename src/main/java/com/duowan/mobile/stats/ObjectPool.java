/*
 * Keeps the last capacity samples and a running sum: push adds the new sample and subtracts the
 * evicted one, and getAverage divides the sum into the shared average object.
 */
package com.duowan.mobile.stats;

import java.util.LinkedList;

/**
 * Simple rolling window list container
 * @param <T> element type
 */
public class ObjectPool<T extends Poolable<T>> {

	private LinkedList<T> items = new LinkedList<T>();
	private int capacity = 5;

	private T sum;
	private T average;
	private volatile T cached;

	public ObjectPool(int capacity, T sum, T average) {
		this.capacity = capacity;
		this.sum = sum;
		this.average = average;
	}

	public void clear() {
		items.clear();
		sum.reset();
		cached = null;
	}

	public void push(T log) {
		if (log == null) {
			return;
		}
		if (items.size() >= capacity) {
			T removed = items.removeFirst();
			if (removed != null) {
				removed.subtractFrom(sum);
			}
		}

		items.add(log);
		log.addTo(sum);

		cached = null;
	}

	/**
	 * Returns null until the window is full; the result is cached until the next push or clear.
	 */
	public T getAverage() {
		if (cached != null) {
			return cached;
		}
		if (items.size() < capacity) {
			return null;
		}
		sum.divideInto(items.size(), average);
		cached = average;
		return cached;

	}

}
