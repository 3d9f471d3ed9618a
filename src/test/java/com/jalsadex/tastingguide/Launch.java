/*
 * installPlayServices registers the Play services package with Robolectric's package manager; the
 * other tests call it before each activity starts. The launch test reads the optional uri system
 * property and turns it into either a launcher intent or a view intent aimed at
 * EngineTastingGuide. It starts the activity and prints its title, each widget with its kind, text
 * and hint, and then the menu titles.
 */
package com.jalsadex.tastingguide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.dalrilio.viz.widgets.RFTextInputWidget;
import com.dalrilio.viz.widgets.RFTextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: does the phone's part (Google Play services installed, the launcher's or a deep
 * link's intent) and prints the screen EngineTastingGuide shows. Run with
 * mvn test -Dtest=Launch [-Duri=tastingguide://RFAppConfig.xml?wine=Rioja]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void installPlayServices() {
        // Only the package name is filled in before the package is installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @Test
    public void launch() {
        installPlayServices();
        String uri = System.getProperty("uri", "");
        // An unset or empty property gives the launcher intent; any other value is parsed as a
        // deep link.
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setClass points the intent at EngineTastingGuide, which the deep-link intent would
        // otherwise not name.
        intent.setClass(RuntimeEnvironment.getApplication(), EngineTastingGuide.class);
        EngineTastingGuide activity = Robolectric.buildActivity(EngineTastingGuide.class, intent).setup().get();

        System.out.println("== " + activity.getTitle() + (uri.isEmpty() ? "" : " <- " + uri));
        for (RFTextWidget widget : activity.getLoadView().getLayoutWidget().getWidgets()) {
            TextView view = (TextView) widget.getView();
            // Input widgets print as field and all others as label; the hint is printed only when
            // the view has one.
            System.out.println(widget.getId() + " [" + (widget instanceof RFTextInputWidget ? "field" : "label") + "] text=\""
                    + view.getText() + "\"" + (view.getHint() != null ? " hint=\"" + view.getHint() + "\"" : ""));
        }
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }
}
