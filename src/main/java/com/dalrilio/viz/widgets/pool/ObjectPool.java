/*
 * Keeps free objects in a fixed-size array used as a stack: the constructor sizes the array and
 * calls the subclass's fill to stock it, allocate pops from the end and release pushes back. The
 * array length equals the pool size, so adding to a full pool throws a RuntimeException named
 * after the object's class.
 */
package com.dalrilio.viz.widgets.pool;

public abstract class ObjectPool<T> {
    static final String LOG_TAG = ObjectPool.class.getSimpleName();

    private   static final int DEFAULT_SIZE = 32;

    private T[] mAvailable;
    private int mCount;
    private int mSize;

    public ObjectPool() {
        setSize(DEFAULT_SIZE);
    }

    public ObjectPool(int size) {
        setSize(size);
    }

    public T allocate() {
        T o;
        int count = 0;
        do {
            o = removeLast();
            count ++;
        } while (o == null && count < mCount);
        return o;
    }

    public void release(T entry) {
        if (entry != null) {
            add(entry);
        }
    }

    public T removeLast() {
        T object = null;
        if (mCount > 0) {
            object = mAvailable[mCount - 1];
            mAvailable[mCount - 1] = null;
            mCount --;
        }
        return object;
    }

    public final void add(T object) {
        if (mCount >= mAvailable.length) {
            String s = (object != null) ? object.getClass().getSimpleName() : "[Null Object]";
            throw new RuntimeException(s + " Pool Exhausted!");
        }

        mAvailable[mCount] = object;
        mCount ++;
    }

    protected abstract void fill();

    private void setSize(int size) {
        mSize = size;
        mAvailable = (T[])new Object[mSize];
        // fill runs inside the superclass constructor, before subclass instance fields are
        // initialised, so it may rely only on mSize and mAvailable.
        fill();
    }

    protected T[] getAvailable() {
        return mAvailable;
    }

    public int getSize() {
        return mSize;
    }
}
