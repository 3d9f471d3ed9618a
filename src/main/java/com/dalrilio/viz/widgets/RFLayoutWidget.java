/*
 * Places the widgets of one view in a single column, each directly below the one before. Widgets
 * join in build order through addWidget, and their views go into a FrameLayout that scrolls.
 * layout gives each widget a frame in virtual units from its layout info and its measured size,
 * converts the frame to device pixels and sets it as the view's layout parameters. Sizes come from
 * LoadView's static display sizes, so those must be read before layout runs.
 */
package com.dalrilio.viz.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.widgets.geom.CGPoint;
import com.dalrilio.viz.widgets.geom.CGPointPool;
import com.dalrilio.viz.widgets.geom.CGRect;
import com.dalrilio.viz.widgets.geom.CGRectPool;
import com.dalrilio.viz.widgets.geom.CGSize;
import com.dalrilio.viz.widgets.geom.CGSizePool;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of one view, stacked top to bottom in a FrameLayout inside a ScrollView.
 */
public class RFLayoutWidget {
    public static final float FLT_MAX = Float.MAX_VALUE;

    protected ScrollView mView;
    protected FrameLayout mFrame;
    protected List<RFTextWidget> mWidgets = new ArrayList<RFTextWidget>();

    public RFLayoutWidget(Context context) {
        mView = new ScrollView(context);
        mFrame = new FrameLayout(context);
        mView.addView(mFrame);
    }

    public View getView() {
        return mView;
    }

    public List<RFTextWidget> getWidgets() {
        return mWidgets;
    }

    public void addWidget(RFTextWidget widget) {
        // List order and child order match, and the list order is the stacking order.
        mWidgets.add(widget);
        mFrame.addView(widget.mView);
    }

    /**
     * Returns null when no widget has the id.
     */
    public RFTextWidget findWidget(String id) {
        for (RFTextWidget widget : mWidgets) {
            // The first widget with the id wins.
            if (widget.getId().equals(id)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Each widget takes its defined width, else the virtual display's, and the larger of its
     * defined height and its preferred height, below the one before it. Frames are in virtual
     * units and converted to device pixels for the views' layout parameters.
     */
    public void layout() {
        CGSizePool sPool = CGSizePool.getInstance();
        CGPointPool pPool = CGPointPool.getInstance();
        CGRectPool rPool = CGRectPool.getInstance();
        float top = 0;
        for (RFTextWidget widget : mWidgets) {
            RFTextWidget.LayoutInfo layoutInfo = widget.layoutInfo;
            // An undefined width, which is negative, falls back to the full virtual display width.
            float width = layoutInfo.widthIsDefined() ? layoutInfo.width : LoadView.getVirtualDisplayWidth();
            // The virtual display height is the most the widget may take when it is measured.
            CGSize layoutSize = sPool.allocate(width, LoadView.getVirtualDisplayHeight());
            CGSize prefSize = sPool.allocate();
            widget.getPreferredSizeForLayoutSize(layoutSize, prefSize);
            // An undefined height is -1, so the measured height wins; heights -1 and 100, measured
            // at 40 and 60, give frames 40 and 100 high at tops 0 and 40.
            CGRect frame = rPool.allocate(0, top, width, Math.max(layoutInfo.height, prefSize.height));
            sPool.release(layoutSize);
            sPool.release(prefSize);

            CGPoint origin = pPool.allocate();
            CGSize size = sPool.allocate();
            frame.origin.sizeToDevice(origin);
            frame.size.sizeToDevice(size);
            // The int casts drop any fraction of a pixel.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) size.width, (int) size.height);
            params.leftMargin = (int) origin.x;
            params.topMargin = (int) origin.y;
            widget.mView.setLayoutParams(params);
            // Advances in virtual units, so the next widget starts at this one's bottom.
            top += frame.size.height;
            // Every object taken from a pool is released in the same pass.
            pPool.release(origin);
            sPool.release(size);
            rPool.release(frame);
        }
    }
}
