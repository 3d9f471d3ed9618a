/*
 * Lets widgets and LoadView's static calls reach an activity's LoadView.
 */
package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.LoadView;

/**
 * Implemented by every activity that hosts a LoadView, so widgets and LoadView's static calls can
 * reach it.
 */
public interface RFActivityInterface {
    LoadView getLoadView();
}
