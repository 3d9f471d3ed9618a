/*
 * An EditText that keeps the widget it belongs to, given once in the constructor.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.widget.EditText;

import com.dalrilio.viz.widgets.RFTextWidget;

/**
 * The EditText of a text input widget.
 */
public class RFEditText extends EditText {
    protected RFTextWidget mWidget;

    public RFEditText(RFTextWidget widget, Context context) {
        super(context);
        mWidget = widget;
    }
}
