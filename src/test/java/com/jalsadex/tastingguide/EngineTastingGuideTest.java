/*
 * Starts EngineTastingGuide under Robolectric from launcher and deep-link intents, and in some
 * tests YoutubeActivity or MapTastingGuide as well. The tests check the screen's widgets, the save
 * and menu flows, the shared LoadView view stack and the Play services check. Every controller is
 * added to mControllers so the @After method tears each one down, which keeps the static view
 * stack from carrying into the next test. Widgets are found by id through RFActivityInterface, so
 * the helpers work for any activity that implements it.
 */
package com.jalsadex.tastingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.widgets.RFTextInputWidgetTest;
import com.dalrilio.viz.widgets.RFTextWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTastingGuideTest {
    private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Play services are installed before every start, so no error dialog replaces the screen.
     */
    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        Launch.installPlayServices();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        mControllers.add(controller);
        return controller.setup().get();
    }

    private EngineTastingGuide launch(Intent intent) {
        return start(EngineTastingGuide.class, intent);
    }

    private EngineTastingGuide launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static RFTextWidget widget(Activity activity, String id) {
        // The cast is to RFActivityInterface rather than EngineTastingGuide, so MapTastingGuide's
        // widgets can be reached too.
        return ((com.dalrilio.viz.interfaces.RFActivityInterface) activity).getLoadView().getLayoutWidget().findWidget(id);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) widget(activity, id).getView()).getText().toString();
    }

    @Test
    public void launcherShowsTheFirstViewsFields() {
        EngineTastingGuide activity = launch();
        List<String> ids = new ArrayList<String>();
        for (RFTextWidget widget : activity.getLoadView().getLayoutWidget().getWidgets()) {
            ids.add(widget.getId());
        }
        // Widgets are listed in screen order, the same order that save later passes as
        // formValueIDs.
        assertEquals(List.of("title", "wine", "vintage", "notes", "taster", "video"), ids);
        assertEquals("Wine", ((EditText) widget(activity, "wine").getView()).getHint().toString());
        assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
    }

    @Test
    public void deepLinkOpensTheFileWithItsValues() {
        // The URI's host names the file to load, and its query fills the fields by id.
        EngineTastingGuide activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("tastingguide://RFAppConfig.xml?wine=Rioja&vintage=2019")));
        assertEquals("Rioja", text(activity, "wine"));
        assertEquals("2019", text(activity, "vintage"));

        // An unknown host falls back to RFAppConfig.xml. The ids of the values passed on are
        // recorded as formValueIDs, here with a load-path entry added.
        EngineTastingGuide fallback = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tastingguide://menu?wine=Rioja")));
        assertEquals("RFAppConfig.xml", fallback.getIntent().getStringExtra("rfml-file"));
        assertEquals("Rioja", text(fallback, "wine"));
        assertEquals(List.of("wine", "load-path"), fallback.getIntent().getStringArrayListExtra("formValueIDs"));

        // An opaque URI with no host still opens the default screen.
        assertEquals("Tasting notes", text(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tastingguide:x"))), "title"));
        // The vintage value decodes to 100%; the test expects that field empty while wine is still
        // filled.
        EngineTastingGuide malformed = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("tastingguide://RFAppConfig.xml?wine=Rioja&vintage=100%25")));
        assertEquals("Rioja", text(malformed, "wine"));
        assertEquals("", text(malformed, "vintage"));

        // addFormValues returns the names first, then the values. The bare b gets an empty value,
        // c splits only at its first '=', and d is URL-decoded with + as a space and %21 as '!'.
        List<ArrayList<String>> formValues = activity.addFormValues(Uri.parse("x://h?a=1&b&c=x=y&d=a+b%21"));
        assertEquals(List.of("a", "b", "c", "d"), formValues.get(0));
        assertEquals(List.of("1", "", "x=y", "a b!"), formValues.get(1));
    }

    @Test
    public void saveChecksRequiredFieldsThenOpensTheSavedViewWithTheValues() {
        EngineTastingGuide activity = launch();
        // With the required wine field empty, save only shows the alert and starts nothing.
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals("Please fill in every required field.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) widget(activity, "wine").getView()).setText("Rioja");
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        // Once the form is valid, save starts a new EngineTastingGuide on the saved view and lists
        // every widget id as formValueIDs. Launching that intent shows the saved heading with the
        // wine value.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngineTastingGuide.class.getName(), next.getComponent().getClassName());
        assertEquals("saved", next.getStringExtra("rfml-root"));
        assertEquals(List.of("title", "wine", "vintage", "notes", "taster", "video"), next.getStringArrayListExtra("formValueIDs"));
        EngineTastingGuide saved = launch(next);
        assertEquals("Saved tasting", text(saved, "heading"));
        assertEquals("Rioja", text(saved, "wine"));
    }

    @Test
    public void backFinishesAndTheViewStackFollowsTheScreens() {
        EngineTastingGuide activity = launch();
        // LoadView holds one view-stack entry per live screen. Creating a second screen adds one,
        // destroying it removes it, and the first screen keeps the stack non-empty.
        assertEquals(1, LoadView.viewStackDepth());
        ActivityController<EngineTastingGuide> second = Robolectric.buildActivity(EngineTastingGuide.class).setup();
        assertEquals(2, LoadView.viewStackDepth());
        // Back finishes the second screen; the depth is checked only after destroy, which removes
        // its entry.
        second.get().onBackPressed();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertEquals(1, LoadView.viewStackDepth());
        assertFalse(LoadView.isEmpty());
    }

    @Test
    public void menuShowsTheViewsItemsAndRunsTheChosenOne() {
        EngineTastingGuide activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Item 1 of the view's menu is Clear notes, and choosing it empties the notes field.
        assertEquals("Clear notes", menu.getItem(1).getTitle().toString());
        ((EditText) widget(activity, "notes").getView()).setText("oak");
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("", text(activity, "notes"));
    }

    @Test
    public void videoLabelPlaysTheVideosEmbedPage() {
        EngineTastingGuide activity = launch();
        widget(activity, "video").getView().performClick();
        // The intent the click started is replayed as a real YoutubeActivity, whose content's
        // first child is the WebView.
        YoutubeActivity video = start(YoutubeActivity.class, shadowOf(activity).getNextStartedActivity());
        WebView webView = (WebView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/tastingvid1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mapActivityShowsItsViewAndIsTheMapClassOnlyWhenPassed() throws Exception {
        // A map activity opened on the saved view; load-view with map='true' run from it starts
        // another MapTastingGuide.
        MapTastingGuide map = start(MapTastingGuide.class, new Intent().putExtra("rfml-root", "saved"));
        assertEquals("Saved tasting", text(map, "heading"));
        map.getLoadView().executeAction(null, RFTextInputWidgetTest.actions("<action function='load-view' map='true'/>").get(0));
        assertEquals(MapTastingGuide.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        EngineTastingGuide activity = launch();
        ((EditText) widget(activity, "wine").getView()).setText("Rioja");
        // The same action run from EngineTastingGuide, with wine filled, starts EngineTastingGuide
        // instead.
        activity.getLoadView().executeAction(null, RFTextInputWidgetTest.actions("<action function='load-view' map='true'/>").get(0));
        assertEquals(EngineTastingGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPlayServicesShowTheErrorDialogWhoseCancelFinishes() {
        // Built without installing Play services, so setup shows the error dialog.
        ActivityController<EngineTastingGuide> controller = Robolectric.buildActivity(EngineTastingGuide.class).setup();
        mControllers.add(controller);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // The main looper is idled after cancel, so the activity's finishing has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        dialog.dismiss();
        // With the dialog gone and the shadow reset, a launch with Play services installed must
        // show no dialog.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
