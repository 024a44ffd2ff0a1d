/*
 * Groups several Marshallable items so they can be sized and written as one body. bodySize sums
 * the children's sizes, and writeBody writes each child into the same buffer, one after another in
 * the order they were added.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Marshals its children one after another.
 */
public class CompositeStat implements Marshallable {

    /**
     * Insertion order is write order; adding the same child twice writes it twice and counts its
     * size twice.
     */
    private ArrayList<Marshallable> children = new ArrayList<Marshallable>();

    @Override
    public int bodySize() {
        int result = 0;
        for (Marshallable child : children) {
            result += child.bodySize();
        }
        return result;
    }

    @Override
    public void readBody(ByteBuffer buffer) {
    }

    @Override
    public ByteBuffer writeBody(ByteBuffer buf) {
        for (Marshallable child : children) {
            child.writeBody(buf);
        }
        return buf;
    }

    public void addChild(Marshallable child) {
        children.add(child);
    }

    public void clearChildren() {
        children.clear();
    }

}
