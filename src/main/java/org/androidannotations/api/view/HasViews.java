package org.androidannotations.api.view;

import android.view.View;

/**
 * AA 3.3.2's HasViews with the generic findViewById that API 26+ Activity declares, so the
 * generated activities compile against API 35.
 */
public interface HasViews {

    <T extends View> T findViewById(int id);
}
