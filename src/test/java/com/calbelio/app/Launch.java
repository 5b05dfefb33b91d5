/*
 * Drives the app screen by screen. Each activity is set up, settled by running the main looper and
 * real time together, recorded by show, and replaced by the activity it started next. The walk
 * stops when a screen starts nothing with a component. The guide pager is the one screen given
 * input, its start button, to move on. Screens are numbered from 1 in the order reached, and that
 * number prefixes each screenshot file name.
 */
package com.calbelio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelio.app.ui.GuideActivity_;
import com.calbelio.app.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; `mvn -B test -Dtest=Launch`): the backend stand-in on 127.0.0.1, then the app
 * from its launcher under Robolectric, following where each screen leads; each screen's texts are
 * printed and its screenshot saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.out.println("backend stand-in at " + backend.url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            settle();
            show(screen, n);
            if (screen instanceof GuideActivity_) {
                ViewPager pager = screen.findViewById(R.id.pager);
                // Jumps straight to the last page, then settles so the page change takes effect
                // before start is pressed.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle();
                screen.findViewById(R.id.start).performClick();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A missing intent or one without a component ends the walk. Otherwise the named class
            // is loaded and set up with that intent, so its extras reach it.
            screen = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        backend.stop();
    }

    /** Lets the screen's timers and the stand-in's answers arrive. */
    private static void settle() throws InterruptedException {
        // Forty rounds of 50 ms give about 2 s of looper time and 2 s of wall time, so answers
        // from network threads get posted and delayed messages fire.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void show(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void print(View view) {
        // Hidden subtrees are skipped, so only texts a user could see are printed; newlines are
        // flattened so each text stays on one line.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
