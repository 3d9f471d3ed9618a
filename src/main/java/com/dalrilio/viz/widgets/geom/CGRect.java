/*
 * Holds a rectangle as an origin point and a size, both created with the rectangle and afterwards
 * only overwritten. Every set overload ends in the four-float form, so values are copied in rather
 * than the argument's objects being shared.
 */
package com.dalrilio.viz.widgets.geom;

/**
 * Mutable rectangle: an origin and a size. Instances are recycled through CGRectPool.
 */
public class CGRect {
    public CGPoint origin = new CGPoint();
    public CGSize size = new CGSize();

    public void zero() {
        origin.zero();
        size.zero();
    }

    public void set(CGRect rect) {
        set(rect.origin, rect.size);
    }

    public void set(CGPoint origin, CGSize size) {
        set(origin.x, origin.y, size.width, size.height);
    }

    public void set(float xpos, float ypos, float width, float height) {
        origin.set(xpos, ypos);
        size.set(width, height);
    }
}
