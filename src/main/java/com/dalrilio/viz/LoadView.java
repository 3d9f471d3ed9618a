/*
 * Turns one view of an RFML asset file into a screen and runs it for the activity that hosts it.
 * onCreate finds the view, reads the virtual size, builds each text or text-input widget with its
 * actions and starting text, then lays the widgets out. The hosting activity forwards its menu,
 * dialog and lifecycle calls to the other methods. Menu items and widget touches all run through
 * executeAction, and load-view opens the next view in a new activity with the current form values
 * in the intent. A static stack holds one instance for each live activity, and the static display
 * sizes are shared by every view.
 */
package com.dalrilio.viz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFTextInputWidget;
import com.dalrilio.viz.widgets.RFTextWidget;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The engine behind each activity: reads one view of an RFML file from the app's assets, builds
 * its widgets, runs their actions and keeps their state. Activities hand every lifecycle call here.
 */
public class LoadView {
    /*
     ***************************************************************************************************************
     * Fields
     ***************************************************************************************************************
     */
    protected static final String TAG = "LoadView";
    /**
     * The id loadView passes to showDialog and that onCreateDialog matches to build the dialog.
     */
    public static final int DIALOG_INVALID_FORM = 1;

    // -- one LoadView for each activity that is alive, the newest last
    private static ArrayList<LoadView> mViewStack = new ArrayList<LoadView>();
    /**
     * Becomes the first part of every cache key, so texts cached under one app code are not found
     * under another.
     */
    private static String mAppCode = "";
    /**
     * While false, onPause writes nothing to the text cache.
     */
    private static boolean mfAllowCaching = true;
    /**
     * Shared by every view; each call to readDisplaySize overwrites them with that view's values.
     */
    private static float mDisplayWidth, mDisplayHeight, mVirtualDisplayWidth, mVirtualDisplayHeight;

    protected Activity mActivity;
    /**
     * These are the activities that new views and videos open in; mMapClass may be null, and then
     * map views open in mMainClass.
     */
    protected Class<?> mMainClass, mMapClass, mYoutubeClass;
    /**
     * mXmlFile is the default file for load-view and a part of cache keys; mViewName is the view's
     * name attribute.
     */
    protected String mXmlFile, mViewName;
    // -- the rfml element's width and height; 0 when not given
    protected float mVirtualWidth, mVirtualHeight;
    /**
     * Holds the form values this view was opened with.
     */
    protected RFSandbox mSandbox;
    protected RFLayoutWidget mLayoutWidget;
    /**
     * A menu item's id is its index in this list.
     */
    protected List<RFPropertiesImpl> mMenuActions = new ArrayList<RFPropertiesImpl>();

    /*
     ***************************************************************************************************************
     * Statics
     ***************************************************************************************************************
     */
    public static boolean isEmpty() {
        return mViewStack.isEmpty();
    }

    public static int viewStackDepth() {
        return mViewStack.size();
    }

    public static void setAppCode(String appCode) {
        mAppCode = appCode;
    }

    public static void setAllowCaching(boolean fAllowCaching) {
        mfAllowCaching = fAllowCaching;
    }

    public static float getDisplayWidth() {
        return mDisplayWidth;
    }

    public static float getDisplayHeight() {
        return mDisplayHeight;
    }

    public static float getVirtualDisplayWidth() {
        return mVirtualDisplayWidth;
    }

    public static float getVirtualDisplayHeight() {
        return mVirtualDisplayHeight;
    }

    /**
     * The top view's menu actions as items, the item id being the action's index.
     */
    public static boolean createMenu(Menu menu) {
        // With no live view there is nothing to list, and returning false keeps the menu from
        // appearing.
        if (mViewStack.isEmpty()) {
            return(false);
        }
        // Only the newest view's actions are used; two actions give item ids 0 and 1, which
        // onOptionsItemSelected maps back to the list.
        List<RFPropertiesImpl> menuActions = mViewStack.get(mViewStack.size() - 1).mMenuActions;
        for (int i = 0; i < menuActions.size(); i++) {
            menu.add(Menu.NONE, i, i, menuActions.get(i).getValue("title"));
        }
        // False when the view defines no menu actions, so Android shows no menu.
        return(!menuActions.isEmpty());
    }

    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        // Uses the activity's own LoadView rather than the top of the stack; the cast throws if
        // the activity does not implement RFActivityInterface.
        LoadView loadView = ((RFActivityInterface) activity).getLoadView();
        // An id outside the list belongs to an item not added by createMenu, so it is left to the
        // caller.
        if (item.getItemId() < 0 || item.getItemId() >= loadView.mMenuActions.size()) {
            return(false);
        }
        // No widget is passed, so the action reaches a widget only when its target attribute names
        // one.
        loadView.executeAction(null, loadView.mMenuActions.get(item.getItemId()));
        return(true);
    }

    public static Dialog onCreateDialog(Activity activity, int id) {
        // Only DIALOG_INVALID_FORM is built here; any other id yields no dialog.
        if (id == DIALOG_INVALID_FORM) {
            return new AlertDialog.Builder(activity)
                    .setTitle("Incomplete form")
                    .setMessage("Please fill in every required field.")
                    .setPositiveButton("OK", null)
                    .create();
        }
        return(null);
    }

    /*
     ***************************************************************************************************************
     * Building
     ***************************************************************************************************************
     */
    /**
     * The intent's rfml-file and rfml-root win over the arguments; an empty root is the file's
     * first view. A missing file or view is logged and leaves an empty screen.
     */
    public void onCreate(Activity activity, Class<?> mainClass, Class<?> mapClass, Class<?> youtubeClass,
                         Bundle savedInstanceState, String xmlFile, String xmlRoot) {
        mActivity = activity;
        mMainClass = mainClass;
        mMapClass = mapClass;
        mYoutubeClass = youtubeClass;
        Intent intent = activity.getIntent();
        // loadView sets these extras when one view opens another, so they take priority over the
        // activity's defaults.
        if (intent.getStringExtra("rfml-file") != null) {
            xmlFile = intent.getStringExtra("rfml-file");
        }
        if (intent.getStringExtra("rfml-root") != null) {
            xmlRoot = intent.getStringExtra("rfml-root");
        }
        mXmlFile = xmlFile;
        // The sandbox holds the values passed by the previous view; buildWidgets uses them as
        // starting texts.
        mSandbox = new RFSandbox(intent);
        // Pushed before building, so createMenu, called after onCreate, finds this view on top.
        mViewStack.add(this);
        mLayoutWidget = new RFLayoutWidget(activity);
        // findView sets mVirtualWidth and mVirtualHeight, which readDisplaySize reads, so it must
        // run first.
        Element view = findView(xmlFile, xmlRoot);
        // Must come before layout, which sizes widgets against the virtual display.
        readDisplaySize();
        if (view != null) {
            // getAttribute gives an empty string when the view has no name, and that string then
            // goes into cache keys.
            mViewName = view.getAttribute("name");
            buildWidgets(view);
        }
        // Set even when the view is missing, which gives an empty scroll view.
        activity.setContentView(mLayoutWidget.getView());
        // Runs after all properties are applied, so texts and sizes are final when widgets are
        // measured.
        mLayoutWidget.layout();
    }

    /**
     * Reads the file's virtual size and returns the view, or null when the file or view is missing.
     */
    protected Element findView(String xmlFile, String xmlRoot) {
        try {
            // A missing asset throws here and is caught below, which returns null.
            InputStream in = mActivity.getAssets().open(xmlFile);
            Element rfml;
            try {
                rfml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                // Closed whether parsing succeeded or not, before any attribute is read.
                in.close();
            }
            // A width that is not a number throws, and the whole view is then treated as missing;
            // width="320" gives 320, and no width gives 0 so that the device width is used.
            mVirtualWidth = rfml.hasAttribute("width") ? Float.parseFloat(rfml.getAttribute("width")) : 0;
            mVirtualHeight = rfml.hasAttribute("height") ? Float.parseFloat(rfml.getAttribute("height")) : 0;
            for (Element e : children(rfml)) {
                // The first matching view wins; an empty root matches any name, so it picks the
                // file's first view.
                if (e.getTagName().equals("view") && (xmlRoot.equals("") || xmlRoot.equals(e.getAttribute("name")))) {
                    return e;
                }
            }
            Log.e(TAG, "no view '" + xmlRoot + "' in " + xmlFile);
        } catch (Exception ex) {
            Utility.LogException(TAG, ex);
        }
        return(null);
    }

    protected static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        // Only element nodes are kept, so whitespace text and comments between tags are skipped.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    protected void buildWidgets(Element view) {
        // Widgets are built and added in document order, which is also their top-to-bottom order
        // on screen.
        for (Element e : children(view)) {
            if (e.getTagName().equals("action")) {
                // Actions at view level are kept only for the menu and only when they have a title
                // to show; all others are dropped.
                if ("menu".equals(e.getAttribute("trigger")) && e.hasAttribute("title")) {
                    mMenuActions.add(new RFPropertiesImpl(e));
                }
                continue;
            }
            // A widget without an id gets an empty string, which also becomes its part of the
            // bundle and cache keys.
            String id = e.getAttribute("id");
            RFTextWidget widget;
            if (e.getTagName().equals("text")) {
                widget = new RFTextWidget(mActivity, id);
            } else if (e.getTagName().equals("text-input")) {
                widget = new RFTextInputWidget(mActivity, false, id);
            } else {
                // An unknown tag is skipped with a warning, and building carries on.
                Log.w(TAG, "unknown widget " + e.getTagName());
                continue;
            }
            List<RFPropertiesImpl> actions = new ArrayList<RFPropertiesImpl>();
            // Every child element becomes an action whatever its tag; the widget later picks
            // actions by their trigger attribute.
            for (Element a : children(e)) {
                actions.add(new RFPropertiesImpl(a));
            }
            widget.setActions(actions);
            // createView must come before setOnTouchListener, addWidget and setPropertiesInternal,
            // which all use the widget's view.
            widget.createView(mActivity);
            widget.setOnTouchListener();
            mLayoutWidget.addWidget(widget);

            // Every attribute except id becomes a property.
            List<TagValue> properties = new ArrayList<TagValue>();
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                Node attribute = e.getAttributes().item(i);
                if (!attribute.getNodeName().equals("id")) {
                    properties.add(new TagValue(attribute.getNodeName(), attribute.getNodeValue()));
                }
            }
            // Appended after the RFML attributes, so the passed value replaces the text attribute;
            // text "Name" with a passed value "Ann" shows "Ann".
            if (mSandbox.getValue(id) != null) {
                properties.add(new TagValue("text", mSandbox.getValue(id)));
            }
            try {
                // A property that fails to parse stops the rest of the list from being applied,
                // and the failure is only logged; the widget stays in the layout.
                widget.setPropertiesInternal(properties, mSandbox);
            } catch (Exception ex) {
                Utility.LogException(TAG, ex);
            }
            // Cached text is applied last, so it wins over both the RFML text and the passed
            // value.
            if (widget instanceof RFTextInputWidget && ((RFTextInputWidget) widget).getSaveValue()) {
                String savedText = new TextCache(mActivity).get(cacheKey(widget));
                if (savedText != null) {
                    widget.setText(savedText);
                }
            }
        }
    }

    protected String cacheKey(RFTextWidget widget) {
        // The parts are joined by slashes: app code "demo", file "main.xml", view "home" and id
        // "email" give "demo/main.xml/home/email"; TextCache encodes this into one file name.
        return mAppCode + "/" + mXmlFile + "/" + mViewName + "/" + widget.getId();
    }

    /**
     * The device's pixels; the virtual size is the rfml element's, else the same pixels.
     */
    protected void readDisplaySize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
        // On a device 1080 pixels wide, width="320" gives a display width of 1080 and a virtual
        // width of 320; with no width, both are 1080.
        mVirtualDisplayWidth = mVirtualWidth > 0 ? mVirtualWidth : mDisplayWidth;
        mVirtualDisplayHeight = mVirtualHeight > 0 ? mVirtualHeight : mDisplayHeight;
    }

    public RFLayoutWidget getLayoutWidget() {
        return mLayoutWidget;
    }

    /*
     ***************************************************************************************************************
     * Actions
     ***************************************************************************************************************
     */
    /**
     * The target is the widget named by the action's target, else the given widget; its own
     * functions come first, then LoadView's. Whatever fails is logged.
     */
    public void executeAction(RFTextWidget widget, RFPropertiesImpl action) {
        String functionName = action.getValue("function");
        try {
            RFTextWidget target = widget;
            // The target is looked up by id; when no widget matches, target is null and only
            // LoadView's own functions can run.
            if (action.getValue("target") != null) {
                target = mLayoutWidget.findWidget(action.getValue("target"));
            }
            // When the widget returns true it has handled the function, so LoadView's own cases
            // are skipped.
            if (target != null && target.applyFunction(functionName, action)) {
                return;
            }
            if ("load-view".equals(functionName)) {
                loadView(action);
            } else if ("play-video".equals(functionName)) {
                // The video argument goes to the youtubeClass activity as the "video" extra.
                Intent intent = new Intent(mActivity, mYoutubeClass);
                intent.putExtra("video", action.getValue("video"));
                mActivity.startActivity(intent);
            } else {
                // Caught just below and logged, so the caller never sees it.
                throw new RFActionException("unknown function " + functionName);
            }
        } catch (Exception ex) {
            Utility.LogException(TAG, ex);
        }
    }

    /**
     * Shows DIALOG_INVALID_FORM while a field is invalid; else opens the view in a new activity
     * with every widget's value.
     */
    @SuppressWarnings("deprecation")
    protected void loadView(RFPropertiesImpl args) {
        ArrayList<String> formValueIDs = new ArrayList<String>();
        ArrayList<String> formValueValues = new ArrayList<String>();
        // Values are gathered in layout order; the first invalid field stops the method, so no
        // activity starts.
        for (RFTextWidget widget : mLayoutWidget.getWidgets()) {
            if (!widget.isFormValueValid()) {
                mActivity.showDialog(DIALOG_INVALID_FORM);
                return;
            }
            formValueIDs.add(widget.getId());
            formValueValues.add(widget.getFormValue());
        }
        // Only "true", "yes" or "1" picks the map class, and only when onCreate was given one.
        boolean fMap = Utility.getBoolean(args.getValue("map")) && mMapClass != null;
        Intent intent = new Intent(mActivity, fMap ? mMapClass : mMainClass);
        // Without a file the new view reads the same file; without a view its root is empty, which
        // means the file's first view.
        intent.putExtra("rfml-file", args.getValue("file") != null ? args.getValue("file") : mXmlFile);
        intent.putExtra("rfml-root", args.getValue("view") != null ? args.getValue("view") : "");
        // RFSandbox reads these parallel lists in the new activity; a widget "city" holding "Oslo"
        // gives the new view's "city" widget that text.
        intent.putStringArrayListExtra("formValueIDs", formValueIDs);
        intent.putStringArrayListExtra("formValueValues", formValueValues);
        mActivity.startActivity(intent);
    }

    public void initRefresh(String reason) {
        Log.d(TAG, "initRefresh: " + reason);
    }

    // Lays the view out again, so that a widget whose content changed takes its new size
    public void setTopLevelRefreshWidget(RFTextWidget widget, List<TagValue> tagValues) {
        mLayoutWidget.layout();
    }

    /*
     ***************************************************************************************************************
     * Lifecycle
     ***************************************************************************************************************
     */
    public void onBackPressed(Activity activity) {
        activity.finish();
    }

    public void onDestroy(Activity activity) {
        // Keeps the stack to live activities, so createMenu never reads a destroyed view.
        mViewStack.remove(this);
    }

    /**
     * Each widget's properties, the current text among them, as a list of tag, value, tag, value
     * under the widget's id.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (RFTextWidget widget : mLayoutWidget.getWidgets()) {
            // retainValue adds or refreshes the "text" tag, so the current text is saved even when
            // the RFML gave none.
            widget.retainValue();
            // The list is new, but it holds the widget's own TagValue objects, so the next call
            // updates those objects too.
            List<TagValue> tagValues = new ArrayList<TagValue>(widget.getTagValues());
            // Refreshes the "text" entry from getText; the list it returns of the other entries is
            // not needed here.
            widget.getPropertiesInternal(tagValues);
            ArrayList<String> saved = new ArrayList<String>();
            // Flattened as pairs: text "Hi" and width "100" become "text", "Hi", "width", "100".
            for (TagValue tagValue : tagValues) {
                saved.add(tagValue.mTag);
                saved.add(tagValue.mValue);
            }
            // Keyed by widget id, so when two widgets share an id only the last one's state is
            // kept.
            outState.putStringArrayList(widget.getId(), saved);
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (RFTextWidget widget : mLayoutWidget.getWidgets()) {
            // A widget with nothing saved keeps the state it was built with.
            ArrayList<String> saved = savedInstanceState.getStringArrayList(widget.getId());
            if (saved == null) {
                continue;
            }
            List<TagValue> tagValues = new ArrayList<TagValue>();
            // Rebuilds the pairs; an odd final element has no value and is dropped.
            for (int i = 0; i + 1 < saved.size(); i += 2) {
                tagValues.add(new TagValue(saved.get(i), saved.get(i + 1)));
            }
            try {
                // The widget's defaults are applied again first, then the saved properties, so the
                // saved ones win.
                widget.setPropertiesInternal(tagValues, mSandbox);
            } catch (Exception ex) {
                Utility.LogException(TAG, ex);
            }
        }
        // Restored texts or heights can change sizes, so the layout is computed again.
        mLayoutWidget.layout();
    }

    // Keeps each save-value field's text for the next build of this view
    public void onPause(Activity activity) {
        if (!mfAllowCaching) {
            return;
        }
        TextCache textCache = new TextCache(activity);
        for (RFTextWidget widget : mLayoutWidget.getWidgets()) {
            if (widget instanceof RFTextInputWidget && ((RFTextInputWidget) widget).getSaveValue()) {
                // Replaces any earlier text under the same key; buildWidgets reads it back the
                // next time this view is built.
                textCache.put(cacheKey(widget), widget.getText());
            }
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Pixel sizes change on rotation while the virtual size stays, so widgets are laid out
        // again against the new sizes.
        readDisplaySize();
        mLayoutWidget.layout();
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onUserLeaveHint(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
