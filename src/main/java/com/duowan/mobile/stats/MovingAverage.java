/*
 * Mean of the last windowSize ints, kept by adding each new value to a running sum and subtracting
 * the evicted one.
 */
package com.duowan.mobile.stats;

import java.util.LinkedList;

/**
 * Moving average
 */
public class MovingAverage {

	private int windowSize = 3;
	private LinkedList<Integer> window = new LinkedList<Integer>();
	private int sum;
	private int average;

	public MovingAverage(int windowSize) {
		this.windowSize = windowSize;
	}

	public void add(int value) {
		if (window.size() >= windowSize) {
			Integer first = window.removeFirst();
			sum -= first;
		}
		
		window.add(value);
		sum += value;
		// Integer division truncates: the values 1, 2, 2 give sum 5 and average 1.
		average = sum / window.size();
	}

	public boolean isFull() {
		return window.size() >= windowSize;
	}

	public int getAverage() {
		return average;
	}
}
