/*
 * Holds a mutable 2D point in float coordinates and converts values between device display pixels
 * and the virtual display size reported by LoadView. Points are filled by constructors or set,
 * then scaled through the static xFromDevice/yFromDevice and xToDevice/yToDevice helpers, which
 * sizeFromDevice and sizeToDevice apply to both axes at once. The copy, float and double
 * constructors log running counts, sharing one static total.
 */
package com.dalrilio.viz.widgets.geom;

import android.util.Log;

import com.dalrilio.viz.LoadView;

public class CGPoint {
    /*
     ***************************************************************************************************************
     * Fields
     ***************************************************************************************************************
     */
    protected static String TAG = CGPoint.class.getSimpleName();

    // -- construction counters used for debug logging
    private static int count=0,all=0,copyCount=0,floatCount=0,doubleCount=0;

    /*
     ***************************************************************************************************************
     * Public fields
     ***************************************************************************************************************
     */
    public float x; // -- x-coordinate
    public float y; // -- y-coordinate

    /*
     ***************************************************************************************************************
     * Constructors
     ***************************************************************************************************************
     */
    /**
     * Construct a CGPoint without defining any coordinates.
     */
    public CGPoint() {
    }

    /**
     * Construct a CGPoint, copying all the coordinates from the passed in point.
     */
    public CGPoint(CGPoint pointFrame) {
        // A null pointFrame throws NullPointerException here, before any counter changes.
        this.set(pointFrame);
        Log.d(TAG, "P_B=="+(++copyCount) +" "+(++all));
    }

    /**
     * Construct a CGPoint, setting the point's coordinates to the x and y values specified.
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
        Log.d(TAG, "P_C=="+(++floatCount) +" "+(++all));
    }

    public CGPoint(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
        Log.d(TAG, "P_D=="+(++doubleCount) +" "+(++all));
    }

    /**
     * Set this point to (0,0).
     */
    public void zero() {
        x = 0;
        y = 0;
    }

    public static CGPoint newZero() {
        CGPoint p = new CGPoint();
        p.set(0,0);
        return p;
    }

    public void set(CGPoint point) {
        set(point.x, point.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    public static float yFromDevice(float y) {
        float virtualDeviceHeight = LoadView.getVirtualDisplayHeight();
        // Math.round gives a whole virtual unit, e.g. display height 1920, virtual height 960 and
        // y = 101 give 101 * 960 / 1920 = 50.5, stored as 51.0.
        return Math.round(y * virtualDeviceHeight / LoadView.getDisplayHeight());
    }
    public static float xFromDevice(float x) {
        float virtualDeviceWidth = LoadView.getVirtualDisplayWidth();
        return Math.round(x * virtualDeviceWidth / LoadView.getDisplayWidth());
    }
    public static float yToDevice(float y) {
        float virtualDeviceHeight = LoadView.getVirtualDisplayHeight();
        // Inverse of yFromDevice and rounded the same way, so a round trip can drift: with the
        // same heights, 51 maps back to 102, not 101.
        return Math.round((y) * LoadView.getDisplayHeight() / virtualDeviceHeight);
    }
    public static float xToDevice(float x) {
        float virtualDeviceWidth = LoadView.getVirtualDisplayWidth();
        return Math.round((x) * LoadView.getDisplayWidth() / virtualDeviceWidth);
    }

    public void sizeFromDevice(CGPoint combinedLocation) {
        // Both results are computed before set runs, so passing this point as combinedLocation
        // converts it in place.
        combinedLocation.set(CGPoint.xFromDevice(x), CGPoint.yFromDevice(y));
    }

    public void sizeToDevice(CGPoint combinedLocation) {
        combinedLocation.set(CGPoint.xToDevice(x), CGPoint.yToDevice(y));
    }

    public boolean equals(CGPoint point) {
        // Uses exact == comparison, so 0.0 matches -0.0 and a NaN coordinate never matches; a null
        // point throws NullPointerException.
        return (point.x == x && point.y == y);
    }
}
