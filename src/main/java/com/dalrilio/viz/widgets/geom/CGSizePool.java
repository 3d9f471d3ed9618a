/*
 * Hands out CGSize objects from a fixed store owned by a lazily created singleton. Each entry is
 * filled on allocation and zeroed on release, so no holder sees values left by the previous one.
 */
package com.dalrilio.viz.widgets.geom;

import com.dalrilio.viz.widgets.pool.ObjectPool;

/**
 * Singleton pool of 64 preallocated sizes.
 */
public class CGSizePool extends ObjectPool<CGSize> {
    private static final int DEFAULT_CG_SIZE_POOL_SIZE = 64;

    private static CGSizePool INSTANCE = null;

    public static CGSizePool getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CGSizePool();
        }
        return INSTANCE;
    }

    private CGSizePool() {
        super(DEFAULT_CG_SIZE_POOL_SIZE);
    }

    @Override
    protected void fill() {
        // Stocks the pool with one new entry per slot, getSize() of them in all.
        for (int x = 0; x < getSize(); x ++) {
            add(new CGSize());
        }
    }
    /**
     * Zeroed on return so the next allocation starts from (0,0).
     */
    public void release(CGSize entry) {
        entry.zero();
        super.release(entry);
    }
    /**
     * Takes an entry and sets it straight away, so a caller never sees the zeroed state that
     * release leaves behind.
     */
    public CGSize allocate(float width, float height) {
        CGSize entry = super.allocate();
        entry.set(width, height);
        return entry;
    }
}
