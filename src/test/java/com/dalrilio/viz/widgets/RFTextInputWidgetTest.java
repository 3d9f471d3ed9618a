/*
 * Each test starts a fresh launcher screen and reaches widgets by id through the layout widget.
 * The tests check how RFTextInputWidget turns properties into EditText settings, reports them
 * back, and runs actions on focus, typing and the return key. Helpers build property lists from
 * tag/value pairs and action lists from XML snippets. addField builds an extra field in the same
 * order LoadView uses, so its listeners and actions are live. The remaining tests cover labels,
 * layout in device pixels, the point pool and required-field checks.
 */
package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.widgets.geom.CGPoint;
import com.dalrilio.viz.widgets.geom.CGPointPool;
import com.jalsadex.tastingguide.EngineTastingGuide;
import com.jalsadex.tastingguide.Launch;
import com.jalsadex.tastingguide.YoutubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * RFTextInputWidget and the widgets around it, on the launcher's screen as LoadView builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RFTextInputWidgetTest {
    /**
     * Rebuilt before every test and torn down after it, so no widget state carries over between
     * tests.
     */
    private ActivityController<EngineTastingGuide> mController;
    private EngineTastingGuide mActivity;

    @Before
    public void launch() {
        // Without this package the activity shows the Play services error dialog instead of the
        // screen.
        Launch.installPlayServices();
        mController = Robolectric.buildActivity(EngineTastingGuide.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        mActivity = mController.get();
    }

    @After
    public void destroy() {
        mController.pause().stop().destroy();
    }

    private RFTextWidget widget(String id) {
        return mActivity.getLoadView().getLayoutWidget().findWidget(id);
    }

    private EditText editText(String id) {
        return (EditText) widget(id).getView();
    }

    /**
     * Reads the arguments two at a time, as tag then value; an odd count throws on the missing
     * value.
     */
    private static List<TagValue> tags(String... tagsAndValues) {
        List<TagValue> tagValues = new ArrayList<TagValue>();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            tagValues.add(new TagValue(tagsAndValues[i], tagsAndValues[i + 1]));
        }
        return tagValues;
    }

    /**
     * The snippet is wrapped in a single root so that several sibling action elements parse as one
     * document. Every child is cast to Element, so the snippet must have no text or whitespace
     * between its elements. An empty string gives an empty list. The method is public so that
     * EngineTastingGuideTest can run actions too.
     */
    public static List<RFPropertiesImpl> actions(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<a>" + xml + "</a>").getBytes("UTF-8"))).getDocumentElement();
        List<RFPropertiesImpl> actions = new ArrayList<RFPropertiesImpl>();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            actions.add(new RFPropertiesImpl((Element) node));
        }
        return actions;
    }

    /** A field with the given actions, built and added to the screen as LoadView does. */
    private RFTextInputWidget addField(String id, String actionsXml, String... properties) throws Exception {
        // Actions are set before createView, and properties only once the widget is on the screen,
        // so the properties act on a view that already exists.
        RFTextInputWidget widget = new RFTextInputWidget(mActivity, false, id);
        widget.setActions(actions(actionsXml));
        widget.createView(mActivity);
        widget.setOnTouchListener();
        mActivity.getLoadView().getLayoutWidget().addWidget(widget);
        widget.setPropertiesInternal(tags(properties), null);
        return widget;
    }

    @Test
    public void propertiesSetHintLengthKeyboardAndReturnKey() throws Exception {
        EditText wine = editText("wine");
        assertEquals("Wine", wine.getHint().toString());
        wine.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
        assertEquals(40, wine.length());

        EditText vintage = editText("vintage");
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, vintage.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, vintage.getImeOptions());

        RFTextWidget taster = widget("taster");
        EditText tasterText = (EditText) taster.getView();
        // Each call applies only the tags it is given. The url type replaces the email variation
        // set just before.
        taster.setPropertiesInternal(tags("keyboard-type", "email"), null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, tasterText.getInputType());
        taster.setPropertiesInternal(tags("keyboard-type", "url"), null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, tasterText.getInputType());
        taster.setPropertiesInternal(tags("auto-correct", "false"), null);
        // Only the class bits are compared here, so any flags that auto-correct adds are left
        // unchecked.
        assertEquals(InputType.TYPE_CLASS_TEXT, tasterText.getInputType() & InputType.TYPE_MASK_CLASS);
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // protected overrides a number keyboard in either order, giving text with the password
        // variation and no suggestions.
        taster.setPropertiesInternal(tags("protected", "true", "keyboard-type", "number"), null);
        assertEquals(password, tasterText.getInputType());
        taster.setPropertiesInternal(tags("keyboard-type", "number", "protected", "true"), null);
        assertEquals(password, tasterText.getInputType());
    }

    @Test
    public void maxLengthMinusOneRemovesOnlyTheLengthFilter() throws Exception {
        EditText wine = editText("wine");
        InputFilter allCaps = new InputFilter.AllCaps();
        // A filter placed before the length filter shows that -1 removes only the LengthFilter and
        // keeps the other filter, the same object in the same place.
        wine.setFilters(new InputFilter[] {allCaps, new InputFilter.LengthFilter(3)});
        widget("wine").setPropertiesInternal(tags("max-length", "-1"), null);
        assertEquals(1, wine.getFilters().length);
        assertTrue(wine.getFilters()[0] == allCaps);
    }

    @Test
    public void getPropertiesInternalReportsHintAndLengthAndPassesTheRest() throws Exception {
        // Values are overwritten in place in this list: the hint, the max length and the current
        // text fill placeholder-text, max-length and text. Tags the widget does not handle come
        // back in the returned list.
        List<TagValue> properties = tags("placeholder-text", "old", "max-length", "1", "style", "clear", "text", "");
        editText("wine").setText("Rioja");
        List<TagValue> rest = widget("wine").getPropertiesInternal(properties);
        assertEquals("Wine", properties.get(0).mValue);
        assertEquals("40", properties.get(1).mValue);
        assertEquals("Rioja", properties.get(3).mValue);
        assertEquals(1, rest.size());
        assertEquals("style", rest.get(0).mTag);

        List<TagValue> noHint = tags("placeholder-text", "old");
        // A field with no hint leaves the placeholder value as it was.
        addField("plain", "").getPropertiesInternal(noHint);
        assertEquals("old", noHint.get(0).mValue);
    }

    @Test
    public void returnKeyClearsFocusAndRunsItsActions() throws Exception {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        RFTextWidget vintage = widget("vintage");
        // Focus is requested first, so the keyboard and the later loss of focus both concern this
        // field.
        vintage.getView().requestFocus();
        vintage.applyFunction("show-keyboard", null);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The done action must both clear focus and hide the soft keyboard.
        editText("vintage").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(vintage.getView().hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // A field whose return key is set to next runs its return-key-pressed action when that key
        // is pressed; here the action sets the title's text.
        RFTextInputWidget next = addField("next", "<action trigger='return-key-pressed' function='set-text' target='title' text='next'/>",
                "return-key-type", "next");
        ((EditText) next.getView()).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("next", ((TextView) widget("title").getView()).getText().toString());
    }

    @Test
    public void focusAndUserTypingRunTheirActions() throws Exception {
        RFTextInputWidget field = addField("field",
                "<action trigger='got-focus' function='set-text' target='wine' text='in'/>"
                + "<action trigger='lost-focus' function='set-text' target='wine' text='out'/>"
                + "<action trigger='text-changed' function='set-text' target='title' text='typed'/>");
        // Gaining focus and losing focus each run their own action on the wine field.
        field.getView().requestFocus();
        assertEquals("in", editText("wine").getText().toString());
        field.getView().clearFocus();
        assertEquals("out", editText("wine").getText().toString());

        // Text set from code must not fire text-changed, so the title keeps its original text.
        // Only the append, which goes through the EditText as typing does, fires it.
        field.setText("from code");
        assertEquals("Tasting notes", ((TextView) widget("title").getView()).getText().toString());
        ((EditText) field.getView()).append("!");
        assertEquals("typed", ((TextView) widget("title").getView()).getText().toString());
    }

    @Test
    public void unknownFunctionIsLoggedNotThrown() throws Exception {
        RFTextInputWidget field = addField("field", "<action trigger='got-focus' function='no-such'/>");
        // Focus fires the action with the unknown function. The loop then looks through every
        // LoadView log entry for its message, so a thrown exception would fail the test before the
        // check.
        field.getView().requestFocus();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoadView")) {
            logged |= item.msg.contains("unknown function no-such");
        }
        assertTrue(logged);
    }

    @Test
    public void labelsShowTextAndColourAndRunTouchActions() {
        TextView title = (TextView) widget("title").getView();
        assertEquals("Tasting notes", title.getText().toString());
        // The title's colour differs from the black of the input fields.
        assertEquals(0xff7b1f3a, title.getCurrentTextColor());
        assertEquals(0xff000000, editText("wine").getCurrentTextColor());

        // The video label's touch action starts YoutubeActivity with the id passed as its video
        // extra.
        widget("video").getView().performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tastingvid1", started.getStringExtra("video"));
    }

    @Test
    public void widgetsStackInDevicePixelsAndAutoGrowFieldsGrow() throws Exception {
        // virtual 320 x 480 on Robolectric's 320 x 470 pixels: 30 high is at least 29 pixels
        FrameLayout.LayoutParams title = (FrameLayout.LayoutParams) widget("title").getView().getLayoutParams();
        FrameLayout.LayoutParams wine = (FrameLayout.LayoutParams) widget("wine").getView().getLayoutParams();
        assertEquals(320, title.width);
        assertTrue(title.height >= 29);
        assertEquals(0, title.topMargin);
        // Wine's top margin equals the title's height, so widgets stack top to bottom with no gap.
        assertEquals(title.height, wine.topMargin);

        EditText notes = editText("notes");
        int height = notes.getLayoutParams().height;
        // Six lines of text must make the auto-growing notes field taller than it started.
        notes.append("one\ntwo\nthree\nfour\nfive\nsix");
        assertTrue(notes.getLayoutParams().height > height);

        // A field given a height of 100 aligns its text to the top left.
        RFTextInputWidget tall = addField("tall", "", "height", "100");
        assertEquals(Gravity.TOP | Gravity.LEFT, ((EditText) tall.getView()).getGravity());
    }

    @Test
    public void poolsZeroOnReleaseRunOutAndRefuseExtras() {
        CGPointPool pool = CGPointPool.getInstance();
        List<CGPoint> points = new ArrayList<CGPoint>();
        // Taking every entry leaves the pool empty, so the next allocate returns null.
        for (int i = 0; i < pool.getSize(); i++) {
            points.add(pool.allocate(1, 2));
        }
        assertNull(pool.allocate());
        for (CGPoint point : points) {
            // All entries are returned, leaving the shared singleton full again.
            pool.release(point);
        }
        CGPoint point = pool.allocate();
        // A released point comes back zeroed, even though every point was allocated as (1, 2).
        assertTrue(point.x == 0 && point.y == 0);
        pool.release(point);
        // While the pool is full, releasing a point it never handed out throws.
        assertThrows(RuntimeException.class, () -> pool.release(new CGPoint()));
    }

    @Test
    public void requiredFieldIsInvalidOnlyWhenEmpty() {
        RFTextWidget wine = widget("wine");
        // Wine is required, so it is invalid while empty. A single space counts as a value and is
        // returned unchanged.
        assertFalse(wine.isFormValueValid());
        editText("wine").setText(" ");
        assertTrue(wine.isFormValueValid());
        assertEquals(" ", wine.getFormValue());
        // Taster is not required, so it is valid while empty.
        assertTrue(widget("taster").isFormValueValid());
    }
}
