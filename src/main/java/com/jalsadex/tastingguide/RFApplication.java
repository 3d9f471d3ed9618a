/*
 * Custom Application class whose onCreate override has an empty body.
 */
package com.jalsadex.tastingguide;

import android.app.Application;

public class RFApplication extends Application {

    @Override
	public void onCreate() {
    }
}
