/*
 * Drives EngineTastingGuide under Robolectric to check what LoadView keeps across recreation,
 * configuration changes and relaunches, and how TextCache clears the cache directory. The
 * controller is kept in mController so that the @After method can tear it down and reset the
 * static caching switch. The clear helper writes three files of known age and size and returns
 * what clearCache leaves, which lets one test check several keep and remove limits.
 */
package com.dalrilio.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.dalrilio.viz.cache.TextCache;
import com.jalsadex.tastingguide.EngineTastingGuide;
import com.jalsadex.tastingguide.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadViewStateTest {
    /**
     * Cache key under which the taster field's text is stored; the save test reads it back
     * directly.
     */
    private static final String TASTER_KEY = "3DC-180F9/RFAppConfig.xml/tasting/taster";

    private ActivityController<EngineTastingGuide> mController;

    /**
     * Play services are installed first, because without them the activity shows an error dialog
     * in place of the screen (see EngineTastingGuideTest). The launcher intent is then run through
     * setup.
     */
    private EngineTastingGuide launch() {
        Launch.installPlayServices();
        mController = Robolectric.buildActivity(EngineTastingGuide.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return mController.get();
    }

    @After
    public void destroy() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Caching is a static LoadView switch that the clear-cache test turns off, so it is
        // switched back on here for the tests that follow.
        LoadView.setAllowCaching(true);
    }

    private EditText field(String id) {
        return (EditText) mController.get().getLoadView().getLayoutWidget().findWidget(id).getView();
    }

    @Test
    public void typedTextSurvivesRecreationWithTheOtherProperties() {
        launch();
        field("wine").setText("Rioja");
        // After recreate the field must still have the typed text, its hint and its 40-character
        // limit.
        mController.recreate();
        assertEquals("Rioja", field("wine").getText().toString());
        assertEquals("Wine", field("wine").getHint().toString());
        field("wine").setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
        assertEquals(40, field("wine").length());
    }

    @Test
    public void configurationChangeLaysTheViewOutForTheNewDisplay() {
        EngineTastingGuide activity = launch();
        assertEquals(320, field("wine").getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // The landscape qualifier gives a 470-pixel display width. The same activity instance must
        // lay its fields out again at that width instead of being recreated.
        assertEquals(470, (int) LoadView.getDisplayWidth());
        assertSame(activity, mController.get());
        assertEquals(470, field("wine").getLayoutParams().width);
    }

    @Test
    public void saveValueFieldsShowTheirLastTextOnTheNextLaunch() {
        launch();
        field("taster").setText("Ann");
        field("wine").setText("Rioja");
        // The activity is torn down completely before the second launch, so the text can only come
        // back from the cache. Taster is restored, and wine, which is not saved, comes back empty.
        mController.pause().stop().destroy();
        launch();
        assertEquals("Ann", field("taster").getText().toString());
        assertEquals("", field("wine").getText().toString());
        assertEquals("Ann", new TextCache(mController.get()).get(TASTER_KEY));
    }

    @Test
    public void clearCacheBranchEmptiesTheCacheAndTurnsCachingOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new TextCache(context).put("old", "text");
        mController = Robolectric.buildActivity(EngineTastingGuide.class);
        // The flag is set after build but before setup, so onCreate already sees it.
        mController.get().fClearCache = true;
        Launch.installPlayServices();
        mController.setup();
        field("taster").setText("Ann");
        // Pausing is enough for the cache directory to be emptied and for the taster text to stay
        // unsaved.
        mController.pause();
        assertEquals(0, context.getCacheDir().listFiles().length);
        assertNull(new TextCache(context).get(TASTER_KEY));
    }

    /**
     * Empties the cache directory and writes a, b and c. It then returns the names clearCache
     * leaves, sorted because File.list gives them in no set order.
     */
    private static String[] clear(Context context, int keepFiles, long keepBytes, long removeBytes) throws Exception {
        File dir = context.getCacheDir();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // oldest first: a 100 bytes, b 200, c 300
        String[] names = {"a", "b", "c"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[100 * (i + 1)]);
            out.close();
            // Modification times rise with the index, so a is the oldest file and c the newest.
            file.setLastModified(1000000L * (i + 1));
        }
        new TextCache(context).clearCache(context, keepFiles, keepBytes, removeBytes);
        String[] left = dir.list();
        Arrays.sort(left);
        return left;
    }

    @Test
    public void clearCacheRemovesOldestFirstWithinWhatItMustKeep() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Files go oldest first until at least 250 bytes are removed: a (100), then b (300 in
        // total), which leaves c.
        assertEquals(Arrays.asList("c"), Arrays.asList(clear(context, 0, 0, 250)));
        // Two files must stay, so only a is removed, even though the target is 1000 bytes.
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(clear(context, 2, 0, 1000)));
        // At least 400 bytes must stay. Dropping a leaves 500; dropping b as well would leave 300,
        // so removal stops after a.
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(clear(context, 0, 400, 1000)));
    }
}
