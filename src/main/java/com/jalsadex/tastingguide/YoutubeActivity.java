/*
 * Builds its whole screen in onCreate: a single WebView becomes the content view and loads the
 * embed page for the id passed in the intent. EngineTastingGuideTest checks this with the id
 * tastingvid1.
 */
package com.jalsadex.tastingguide;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the video named by the intent's "video" extra in a WebView, from its embed page.
 */
public class YoutubeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video"));
    }
}
