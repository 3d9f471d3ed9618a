/*
 * Shows a label for an RFML "text" element and holds what every text widget shares. LoadView
 * creates it, sets its actions, creates its TextView, then applies properties through
 * setPropertiesInternal, which records each property as a tag value and applies text, color, size
 * and required. RFLayoutWidget sizes the widget through layoutInfo and
 * getPreferredSizeForLayoutSize. Touches run the actions triggered by "touch" through
 * LoadView.executeAction, and getFormValue and isFormValueValid supply the values passed on when
 * another view is loaded.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.geom.CGSize;
import com.dalrilio.viz.widgets.geom.CGSizePool;

import java.util.ArrayList;
import java.util.List;

/**
 * A label (RFML "text") and the base of every text widget: common properties, actions, size and
 * form value.
 */
public class RFTextWidget {
    /*
     ***************************************************************************************************************
     * Layout values, in virtual units; a negative width or height is not defined
     ***************************************************************************************************************
     */
    public static class LayoutInfo {
        public float leftPadding, topPadding, rightPadding, bottomPadding;
        public float width = -1;
        public float height = -1;

        public boolean widthIsDefined() {
            return width >= 0;
        }

        public boolean heightIsDefined() {
            return height >= 0;
        }
    }

    /**
     * Properties kept as given; mHeight is "0" when the widget has no height.
     */
    public static class Settings {
        public String mHeight = "0";
    }

    /**
     * Must implement RFActivityInterface, since getLoadView casts it.
     */
    protected Activity mActivity;
    protected String mName;
    protected View mView;
    /**
     * Mirrors the TextView's text; getText and the form value read this field, not the view.
     */
    protected String mText = "";
    /**
     * Set by the "required" property; when true, an empty text makes the form invalid.
     */
    protected boolean mfIsRequired = false;
    // Applied before the RFML properties, so that those override them
    protected List<TagValue> mDefaultTagValues = new ArrayList<TagValue>();
    /**
     * One entry for each tag, kept in the order each tag was first applied; saved and restored
     * with the instance state.
     */
    protected List<TagValue> mTagValues = new ArrayList<TagValue>();
    protected List<RFPropertiesImpl> mActions = new ArrayList<RFPropertiesImpl>();
    /**
     * Filled by the width and height properties and read by RFLayoutWidget; both start undefined.
     */
    public LayoutInfo layoutInfo = new LayoutInfo();
    public Settings settings = new Settings();

    public RFTextWidget(Activity parent, String name) {
        mActivity = parent;
        mName = name;
    }

    public void createView(Context context) {
        // Must run before any property or text is set, since those cast mView to TextView.
        mView = new TextView(context);
    }

    public View getView() {
        return mView;
    }

    public String getId() {
        return mName;
    }

    public LoadView getLoadView() {
        // Throws ClassCastException if the activity does not implement RFActivityInterface.
        return ((RFActivityInterface) mActivity).getLoadView();
    }

    /**
     * Set by LoadView before createView, which counts them.
     */
    public void setActions(List<RFPropertiesImpl> actions) {
        mActions = actions;
    }

    public int countMatchingActions(String trigger) {
        int count = 0;
        for (RFPropertiesImpl action : mActions) {
            // An action without a trigger never matches, because the trigger is compared against
            // null.
            if (trigger.equals(action.getValue("trigger"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * LoadView runs each action and logs what fails, so nothing is thrown to the caller.
     */
    public void executeMatchingActions(String trigger) {
        for (RFPropertiesImpl action : mActions) {
            // Actions run in RFML order, each one finishing before the next starts.
            if (trigger.equals(action.getValue("trigger"))) {
                getLoadView().executeAction(this, action);
            }
        }
    }

    public List<TagValue> getTagValues() {
        return mTagValues;
    }

    /**
     * Replaces a tag value of the same name, else appends.
     */
    public void addTagValue(TagValue tagValue) {
        // Tags [text, width] plus a new width give [text, new width], keeping the order.
        for (int i = 0; i < mTagValues.size(); i++) {
            if (mTagValues.get(i).mTag.equals(tagValue.mTag)) {
                mTagValues.set(i, tagValue);
                return;
            }
        }
        mTagValues.add(tagValue);
    }

    /**
     * Applies the default tag values, then the given ones, keeping all as this widget's tag values.
     * Returns a new list of the tags not handled here.
     */
    public List<TagValue> setPropertiesInternal(List<TagValue> properties, RFSandbox sandbox) throws RFShortcodeException {
        // A new list, so the defaults themselves are never changed here.
        List<TagValue> allTagValues = new ArrayList<TagValue>(mDefaultTagValues);
        allTagValues.addAll(properties);
        List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
        for (TagValue tagValue : allTagValues) {
            // Every tag is recorded first, even one not handled here, so all of them are saved
            // with the instance state.
            addTagValue(tagValue);
            if (tagValue.mTag.equals("text")) {
                mText = tagValue.mValue;
                setText(tagValue.mValue);
            } else if (tagValue.mTag.equals("color")) {
                // #RRGGBBAA to Android's ARGB
                long rgba = Long.parseLong(tagValue.mValue.substring(1), 16);
                ((TextView) mView).setTextColor((int) ((rgba >>> 8) | (rgba << 24)));
            } else if (tagValue.mTag.equals("width")) {
                // A value that is not a number throws, and the tags after it in the list are not
                // applied.
                layoutInfo.width = Float.parseFloat(tagValue.mValue);
            } else if (tagValue.mTag.equals("height")) {
                layoutInfo.height = Float.parseFloat(tagValue.mValue);
                // Kept as the given string beside the parsed height.
                settings.mHeight = tagValue.mValue;
            } else if (tagValue.mTag.equals("required")) {
                // Anything but "true", "yes" or "1" makes the field optional.
                mfIsRequired = Utility.getBoolean(tagValue.mValue);
            } else {
                // Returned so a caller can handle the tags this class does not know.
                unprocessedTagValues.add(tagValue);
            }
        }
        return unprocessedTagValues;
    }

    /**
     * Fills the "text" entry in place with the current text and returns the other entries.
     */
    public List<TagValue> getPropertiesInternal(List<TagValue> properties) {
        List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
        for (TagValue tagValue : properties) {
            // The entry itself is changed, so any list sharing these objects sees the new text.
            if (tagValue.mTag.equals("text")) {
                tagValue.mValue = getText();
            } else {
                unprocessedTagValues.add(tagValue);
            }
        }
        return unprocessedTagValues;
    }

    public boolean applyFunction(String functionName, RFPropertiesImpl funcArgs) throws RFActionException, RFShortcodeException, Exception {
        // Only "set-text" is handled here; returning false lets LoadView try its own functions.
        if (functionName.equals("set-text")) {
            setText(funcArgs.getValue("text"));
            return(true);
        }
        return(false);
    }

    // A click runs the widget's "touch" actions
    public void setOnTouchListener() {
        // Needs the view, so it must follow createView.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeMatchingActions("touch");
            }
        });
    }

    public void setText(String text) {
        // The field and the view are both updated, so getText and the screen agree.
        mText = text;
        ((TextView) mView).setText(text);
    }

    public String getText() {
        return mText;
    }

    /**
     * Measures the label at the layout width and at most the layout height, in virtual units.
     */
    public void getPreferredSizeForLayoutSize(CGSize layoutSize, CGSize prefSize) {
        CGSizePool sPool = CGSizePool.getInstance();
        // Each pooled size is released right after use, so none is held between calls.
        CGSize requestedScreenSize = sPool.allocate();
        layoutSize.sizeToDevice(requestedScreenSize);
        // Width is fixed at the layout width and height is capped at the layout height, so the
        // text wraps to its natural height.
        mView.measure(View.MeasureSpec.makeMeasureSpec((int) requestedScreenSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) requestedScreenSize.height, View.MeasureSpec.AT_MOST));
        sPool.release(requestedScreenSize);
        CGSize deviceSize = sPool.allocate(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        // Converted back to virtual units for the caller's prefSize.
        deviceSize.sizeFromDevice(prefSize);
        sPool.release(deviceSize);
    }

    public String getFormValue() {
        return(getText());
    }

    public boolean isFormValueValid() {
        // A required field holding "" is invalid, one holding " " is valid, and an optional field
        // is always valid.
        return(!mfIsRequired || !getFormValue().equals(""));
    }

    // Records the current text as a "text" tag, so it is saved with the other properties
    public void retainValue() {
        // Replaces any earlier "text" tag, so repeated saves keep a single entry.
        addTagValue(new TagValue("text", mText));
    }
}
