/*
 * Provides one shared pool of 32 CGRect objects, created on the first getInstance call and stocked
 * with new rectangles by fill. Each allocate overload takes a pooled rectangle and copies into it
 * another rectangle, an origin and size, or four floats; release zeroes the rectangle before
 * pushing it back.
 */
package com.dalrilio.viz.widgets.geom;

import com.dalrilio.viz.widgets.pool.ObjectPool;

public class CGRectPool extends ObjectPool<CGRect> {
    private static final int DEFAULT_CG_RECT_POOL_SIZE = 32;

    private static CGRectPool INSTANCE = null;

    public static CGRectPool getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CGRectPool();
        }
        return INSTANCE;
    }

    private CGRectPool() {
        super(DEFAULT_CG_RECT_POOL_SIZE);
    }

    @Override
    protected void fill() {
        for (int x = 0; x < getSize(); x ++) {
            add(new CGRect());
        }
    }
    /**
     * Releasing into a full pool, such as a rectangle that was never taken from it, throws from
     * ObjectPool.add.
     */
    public void release(CGRect entry) {
        entry.zero();
        super.release(entry);
    }
    /**
     * An exhausted pool returns null here, and set then throws NullPointerException.
     */
    public CGRect allocate(CGRect source) {
        CGRect entry = super.allocate();
        entry.set(source);
        return entry;
    }
    public CGRect allocate(CGPoint origin, CGSize size) {
        CGRect entry = super.allocate();
        entry.set(origin, size);
        return entry;
    }
    public CGRect allocate(float xpos, float ypos, float width, float height) {
        CGRect entry = super.allocate();
        entry.set(xpos, ypos, width, height);
        return entry;
    }
}
