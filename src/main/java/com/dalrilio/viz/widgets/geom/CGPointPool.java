/*
 * Provides one shared pool of 64 CGPoint objects, created on the first getInstance call and
 * stocked with new points by fill. allocate copies the given coordinates into a pooled point;
 * release zeroes it and pushes it back.
 */
package com.dalrilio.viz.widgets.geom;

import com.dalrilio.viz.widgets.pool.ObjectPool;

public class CGPointPool extends ObjectPool<CGPoint> {
    private static final int DEFAULT_CG_POINT_POOL_SIZE = 64;

    private static CGPointPool INSTANCE = null;

    public static CGPointPool getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CGPointPool();
        }
        return INSTANCE;
    }

    private CGPointPool() {
        super(DEFAULT_CG_POINT_POOL_SIZE);
    }

    @Override
    protected void fill() {
        for (int x = 0; x < getSize(); x ++) {
            add(new CGPoint());
        }
    }
    public void release(CGPoint entry) {
        // Zeroing first means a later plain allocate() returns (0,0).
        entry.zero();
        super.release(entry);
    }
    public CGPoint allocate(CGPoint source) {
        CGPoint entry = super.allocate();
        entry.set(source);
        return entry;
    }
    public CGPoint allocate(float x, float y) {
        CGPoint entry = super.allocate();
        entry.set(x, y);
        return entry;
    }
}
