/*
 * Serves as the map-capable activity, a FragmentActivity that sets up its own LoadView and
 * forwards lifecycle, menu, dialog and configuration callbacks to it, much like
 * EngineTastingGuide. It always loads APP_XML_FILE, ignoring any intent URI, and registers
 * EngineTastingGuide as the main activity and itself as the map activity.
 */
package com.jalsadex.tastingguide;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.interfaces.RFActivityInterface;

public class MapTastingGuide extends FragmentActivity implements RFActivityInterface {
    public  LoadView   mLoadView;
    /**
     * Static, so shared by all instances; it becomes false only inside the fClearCache branch, so
     * with fClearCache false every onCreate repeats setAppCode.
     */
    static boolean first=true;
    public final String APP_XML_FILE = "RFAppConfig.xml";
    String APP_XML_ROOT = "";
    String APP_CODE = "3DC-180F9";
    public boolean fClearCache = false;
    public final String TAG = "MapTastingGuide";

    public MapTastingGuide() {
    }

    @Override
    public LoadView getLoadView() {
        return mLoadView;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back handling is left entirely to LoadView.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike EngineTastingGuide, this static setup runs before the LoadView is constructed and
        // is gated by first rather than LoadView.isEmpty().
        if(first) {
            if(fClearCache) {
                int CACHE_REMOVE = 5*1024*1024;
                TextCache textCache = new TextCache(this);
                textCache.clearCache(this, 0, 0, CACHE_REMOVE);
                first = false;
                LoadView.setAllowCaching(false);
            }
            LoadView.setAppCode(APP_CODE);
        }

        mLoadView = new LoadView();

        Class<?> youtubeClass = YoutubeActivity.class;
        mLoadView.onCreate(this, EngineTastingGuide.class, MapTastingGuide.class, youtubeClass, savedInstanceState, APP_XML_FILE, APP_XML_ROOT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoadView.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mLoadView.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        // No Google Play services check or cache clearing happens on resume here, only the
        // LoadView forwarding.
        super.onResume();

        mLoadView.onResume(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mLoadView.onRestart(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return( LoadView.createMenu(menu) );
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return LoadView.onOptionsItemSelected(this, item);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return LoadView.onCreateDialog(this,id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mLoadView.onConfigurationChanged(this, newConfig);
    }
}
