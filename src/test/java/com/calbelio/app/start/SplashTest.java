/*
 * Checks under Robolectric that the first SplashActivity launch goes to the guide screen and a
 * second launch in the same test goes to the main screen.
 */
package com.calbelio.app.start;

import android.content.Intent;

import com.calbelio.app.AppTest;
import com.calbelio.app.ui.GuideActivity_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void firstRunOpensGuideThenMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 200 ms, so any start the splash screen posts to run within
        // that time has happened before the check.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(GuideActivity_.class.getName(), started(splash).getComponent().getClassName());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Gives null when nothing was started, so the next line then fails with a
        // NullPointerException, not an assertion message.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }
}
