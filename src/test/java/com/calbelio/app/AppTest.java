package com.calbelio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calbelio.app.prefs.MemberPrefs_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;
import de.greenrobot.event.EventBus;
import me.k.lib.AppToast;
import me.k.lib.net.VolleyClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in on 127.0.0.1 (the app is pointed
 * at it through the calbelio.server property) and the application Robolectric started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected JyApplication app;

    @Before
    public void startBackend() {
        backend = Backend.start();
        app = JyApplication_.getInstance();
        try {
            // the toast throttle of the last test must not swallow this test's first message
            java.lang.reflect.Field last = AppToast.class.getDeclaredField("toastTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        // this test's requests end with it: none is answered into the next test
        RequestQueue requests = queue();
        requests.cancelAll(r -> true);
        requests.stop();
        backend.stop();
        if (EventBus.getDefault().isRegistered(app)) EventBus.getDefault().unregister(app);
        OpenHelperManager.releaseHelper();
        OpenHelperManager.setHelper(null);
        try {
            // FileProvider keeps its roots, under this test's temporary folders, in a static cache
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        JyApplication.resetUserData();
        JyApplication.cityname = "广州";
        JyApplication.cityname_sel = "";
        JyApplication.provinceid_sel = 0;
        JyApplication.cityid_sel = 0;
        JyApplication.sessionId = 0;
    }

    /** Logs member uid in as the app keeps a login: in prefs and in JyApplication. */
    protected void login(long uid) {
        new MemberPrefs_(app).id().put(uid);
        JyApplication.uid = uid;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until Volley holds no request to path (none queued, in flight or undelivered). */
    protected static void settled(String path) {
        RequestQueue q = queue();
        waitFor(() -> {
            boolean[] busy = {false};
            q.cancelAll(r -> {
                busy[0] |= r.getUrl().contains(path);
                return false;
            });
            return !busy[0];
        });
    }

    private static RequestQueue queue() {
        try {
            java.lang.reflect.Field f = VolleyClient.class.getDeclaredField("queue");
            f.setAccessible(true);
            return (RequestQueue) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The next activity the given one started, or fails. */
    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started");
        return next;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the list until a row holds a view with this id and the given text (null: any), and returns that view. */
    protected static View row(RecyclerView list, int id, String withText) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null && (withText == null || contains(holder.itemView, withText))) return view;
        }
        throw new AssertionError("no row with " + withText);
    }

    /** Whether a TextView under root shows the text. */
    protected static boolean contains(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (contains(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
