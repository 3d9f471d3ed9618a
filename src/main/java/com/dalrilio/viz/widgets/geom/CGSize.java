/*
 * Stores a mutable width and height and converts them between device and virtual units with
 * CGPoint's per-axis conversions: width on the x axis and height on the y axis.
 */
package com.dalrilio.viz.widgets.geom;

/**
 * Mutable 2D size with float width and height. Instances are recycled through CGSizePool, so a
 * holder must not keep one after releasing it.
 */
public class CGSize {
    public float width;
    public float height;

    public void zero() {
        width = 0;
        height = 0;
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Writes the converted values into the argument and leaves this size unchanged, as CGPoint's
     * conversions do.
     */
    public void sizeFromDevice(CGSize combinedSize) {
        combinedSize.set(CGPoint.xFromDevice(width), CGPoint.yFromDevice(height));
    }

    /**
     * Like sizeFromDevice, this writes its result into the argument; because both values are read
     * before set runs, passing this same size converts it in place.
     */
    public void sizeToDevice(CGSize combinedSize) {
        combinedSize.set(CGPoint.xToDevice(width), CGPoint.yToDevice(height));
    }
}
