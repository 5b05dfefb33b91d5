// Stand-in for AndroidAnnotations' UiThreadExecutor, which the hand-kept generated classes call and the
// 3.3.2 api jar lacks: runs a task on the main thread after the delay.
package org.androidannotations.api;

import android.os.Handler;
import android.os.Looper;

public class UiThreadExecutor {
    public static void runTask(String id, Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
