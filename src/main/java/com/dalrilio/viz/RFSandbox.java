/*
 * Holds the form values a view was opened with, by widget id, read from the intent's parallel
 * lists.
 */
package com.dalrilio.viz;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The form values a view was opened with, from the intent's parallel lists formValueIDs and
 * formValueValues.
 */
public class RFSandbox {
    protected HashMap<String, String> mValues = new HashMap<String, String>();

    public RFSandbox(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra("formValueIDs");
        ArrayList<String> values = intent.getStringArrayListExtra("formValueValues");
        if (ids != null && values != null) {
            // Pairs stop at the shorter list; when an id appears twice, the later value wins.
            for (int i = 0; i < ids.size() && i < values.size(); i++) {
                mValues.put(ids.get(i), values.get(i));
            }
        }
    }

    public String getValue(String name) {
        return mValues.get(name);
    }
}
