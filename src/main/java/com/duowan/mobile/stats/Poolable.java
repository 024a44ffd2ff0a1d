/*
 * Arithmetic hooks that ObjectPool needs to keep a running sum and average.
 */
package com.duowan.mobile.stats;

public interface Poolable<T> {

	void divideInto(int count, T out);

	void addTo(T out);

	void subtractFrom(T out);

	void reset();
}
