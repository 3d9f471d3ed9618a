/*
 * Acts as the main activity: it sets up a LoadView, picks which configuration file to load and
 * forwards lifecycle, menu, dialog and configuration callbacks to it. onCreate relaxes StrictMode
 * for the main thread, optionally clears the text cache, checks whether the Google Maps library
 * loads to choose MapTastingGuide as the map activity, and reads a deep-link URI whose host can
 * name the XML file and whose query becomes form values on the intent. onResume rechecks Google
 * Play services and may finish the activity when they are missing.
 */
package com.jalsadex.tastingguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.interfaces.RFActivityInterface;

import dalvik.system.DexClassLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class EngineTastingGuide extends Activity implements RFActivityInterface {

    /**
     * Assigned in onCreate and dereferenced by the forwarding callbacks, so they rely on onCreate
     * having run first.
     */
    public  LoadView   mLoadView;

    private RelativeLayout mContentView;

    private View mCustomView;

    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private FrameLayout mCustomViewContainer;

    public final String APP_XML_FILE = "RFAppConfig.xml";
    String APP_XML_ROOT = "";
    String APP_CODE = "3DC-180F9";
    String xmlFile = APP_XML_FILE;
    /**
     * False as written, so the cache-clearing branches in onCreate and onResume run only if this
     * field is changed.
     */
    public boolean fClearCache = false;
    public final String TAG = "EngineTastingGuide";

    // Google Play
    private void checkGooglePlayServicesAvailable() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(EngineTastingGuide.this);
        // A recoverable problem shows the error dialog with request code 0, where cancelling
        // finishes the activity; any other failure shows a toast and finishes at once.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, EngineTastingGuide.this, 0);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        EngineTastingGuide.this.finish();
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(EngineTastingGuide.this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public LoadView getLoadView() {
        return mLoadView;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling is replaced by
        // LoadView's.
        mLoadView.onBackPressed(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mLoadView.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onUserLeaveHint() {
        mLoadView.onUserLeaveHint(this);
    }

    @SuppressWarnings("null")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds a new policy from the current one with permitAll, so disk and network work on the
        // main thread no longer trips StrictMode for this thread.
        StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder(old).permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mLoadView = new LoadView();

        // The static setup below runs only when LoadView.isEmpty() returns true; CACHE_REMOVE is 5
        // * 1024 * 1024 = 5,242,880.
        if(LoadView.isEmpty()) {
            if(fClearCache) {
                int CACHE_REMOVE = 5*1024*1024; // 5MB
                TextCache textCache = new TextCache(this);
                textCache.clearCache(this, 0, 0, CACHE_REMOVE);
                LoadView.setAllowCaching(false);
            }

            LoadView.setAppCode(APP_CODE);
        }
        Class<?> mapEngineTastingGuideClass = null;

        Class<?> youtubeClass = YoutubeActivity.class;
        String writePath = getFilesDir().getAbsolutePath();

        // Only use the map activity when the Google Maps library is present on the device
        ClassLoader loader = new DexClassLoader("/system/framework/com.google.android.maps.jar",  writePath, null, getClassLoader());
        Class<?> mapActivityClass = null;
        try {
            // The jar is searched with the app's class loader as parent; if the class is not
            // found, mapEngineTastingGuideClass stays null and LoadView.onCreate receives null for
            // the map activity.
            mapActivityClass = loader.loadClass("com.google.android.maps.MapActivity");
            if(mapActivityClass != null) {
                mapEngineTastingGuideClass = MapTastingGuide.class;
            }
        } catch(ClassNotFoundException e) {

        }
        Uri data = getIntent().getData();

        // If the URI has data but a null host, the default file is loaded.
        if (data != null) {
            String host = data.getHost();

            if(host != null && host != "") {

                // A host becomes the file name only if it contains .xml and no slash or backslash;
                // host menu.xml selects menu.xml, while host wines falls back to APP_XML_FILE yet
                // is still recorded as load-path below.
                if (host.indexOf(".xml") > -1 && host.indexOf('/') < 0 && host.indexOf('\\') < 0) {
                    xmlFile = host;
                } else {
                    xmlFile = APP_XML_FILE;
                }

                // The query pairs gain one extra pair, load-path set to the raw host, and both
                // lists go into the intent as string-list extras, with rfml-file and rfml-root,
                // before LoadView.onCreate is called.
                ArrayList<ArrayList<String>> formValues = addFormValues(data);
                formValues.get(0).add("load-path");
                formValues.get(1).add(host);
                getIntent().putStringArrayListExtra("formValueIDs", formValues.get(0));
                getIntent().putStringArrayListExtra("formValueValues", formValues.get(1));
                Log.i(TAG, "UA - Deep Link got data "+ host);
                getIntent().putExtra("rfml-file", xmlFile);
                getIntent().putExtra("rfml-root", "");
                mLoadView.onCreate(this,EngineTastingGuide.class,mapEngineTastingGuideClass, youtubeClass,  savedInstanceState, xmlFile, APP_XML_ROOT);
            } else {
                // Reached when the host check above fails; no form values or rfml extras are
                // added.
                mLoadView.onCreate(this,EngineTastingGuide.class,mapEngineTastingGuideClass, youtubeClass,  savedInstanceState,APP_XML_FILE, APP_XML_ROOT);
            }
        } else {
            mLoadView.onCreate(this,EngineTastingGuide.class,mapEngineTastingGuideClass, youtubeClass,  savedInstanceState,APP_XML_FILE, APP_XML_ROOT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoadView.onPause(this);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        // The bundle is handed to LoadView alone; super.onSaveInstanceState is not called.
        mLoadView.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when LoadView reports a view stack depth of 0 or 1, using the same 5,242,880
        // figure as onCreate.
        if(LoadView.viewStackDepth() <= 1) {
            if(fClearCache) {
                int CACHE_REMOVE = 5*1024*1024; // 5MB

                TextCache textCache = new TextCache(this);
                textCache.clearCache(this, 0, 0, CACHE_REMOVE);
                LoadView.setAllowCaching(false);
            }
        }

        // finish() does not stop this method, so LoadView.onResume still runs even when the check
        // has just finished the activity.
        checkGooglePlayServicesAvailable();

        mLoadView.onResume(this);
    }

    /**
     * Returns two parallel lists, index 0 the decoded names and index 1 their values, one entry
     * per &-separated piece. For a=1&&b&c=x%20y=z the names are a, empty, b, c and the values 1,
     * empty, empty, x y=z, since a piece without = gets an empty value and only the first =
     * splits.
     */
    public ArrayList<ArrayList<String>> addFormValues(Uri data) {
        ArrayList<String> formValueIDs = new ArrayList<String>();
        ArrayList<String> formValueValues = new ArrayList<String>();

        ArrayList<ArrayList<String>> formArrays = new ArrayList<ArrayList<String>>();
        formArrays.add(formValueIDs);
        formArrays.add(formValueValues);
        String query = data.getQuery();		// Whatever follows a '?' on the end of the url; "product_id=12345&forPage=website"
        if (query != null) {
            // split drops trailing empty pieces, so a query ending in & adds no extra entry.
            String[] parameters = query.split("&");
            // URLDecoder turns '+' into a space. A malformed percent escape throws
            // IllegalArgumentException, which ends the decoding like an unsupported encoding.
            try {
                for (String parameter : parameters) {
                    int i = parameter.indexOf("=");
                    if (i < 0) {
                        // parameter without a value
                        formValueIDs.add(URLDecoder.decode(parameter, "UTF-8"));
                        formValueValues.add("");
                        continue;
                    }
                    formValueIDs.add(URLDecoder.decode(parameter.substring(0, i), "UTF-8"));
                    formValueValues.add(URLDecoder.decode(parameter.substring(i+1), "UTF-8"));
                }
            } catch(UnsupportedEncodingException | IllegalArgumentException e) {
                // Pairs decoded before the failure stay in the lists; a name whose value failed goes.
                formValueIDs.subList(formValueValues.size(), formValueIDs.size()).clear();
                // Both log lines report the number of names kept after any trimming.
                Log.e(TAG, "UA - error decoding parameters: " + formArrays.get(0).size());
            }
            Log.i(TAG, "UA - query params count: " + formArrays.get(0).size());
        }
        return formArrays;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mLoadView.onRestart(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLoadView.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoadView.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoadView.onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLoadView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation, item selection and dialog creation go to static LoadView methods, not the
        // mLoadView instance.
        return(LoadView.createMenu(menu));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return LoadView.onOptionsItemSelected(this, item);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return LoadView.onCreateDialog(this, id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLoadView.onConfigurationChanged(this,newConfig);
    }
}
