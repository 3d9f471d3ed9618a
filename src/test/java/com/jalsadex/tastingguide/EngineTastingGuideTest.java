package com.jalsadex.tastingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalrilio.viz.widgets.RFTextWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    private EngineTastingGuide launch(Intent intent) {
        Launch.installPlayServices();
        ActivityController<EngineTastingGuide> controller = Robolectric.buildActivity(EngineTastingGuide.class, intent);
        mControllers.add(controller);
        return controller.setup().get();
    }

    private static RFTextWidget widget(EngineTastingGuide activity, String id) {
        return activity.getLoadView().getLayoutWidget().findWidget(id);
    }

    @Test
    public void launcherShowsTheFirstViewsFields() {
        EngineTastingGuide activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        List<String> ids = new ArrayList<String>();
        for (RFTextWidget widget : activity.getLoadView().getLayoutWidget().getWidgets()) {
            ids.add(widget.getId());
        }
        assertEquals(List.of("title", "wine", "vintage", "notes", "taster", "video"), ids);
        assertEquals("Wine", ((EditText) widget(activity, "wine").getView()).getHint().toString());
        assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
    }
}
