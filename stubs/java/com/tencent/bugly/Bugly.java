// Stand-in for Tencent Bugly (crash reporting): not the real SDK. The real 1.3.5 classes fail JVM
// bytecode verification under Robolectric; this one reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean debug) {
    }
}
