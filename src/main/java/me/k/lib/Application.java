/*
 * Stores itself in the static app field on creation, then initialises DensityUtil; app stays null
 * until onCreate runs.
 */
package me.k.lib;

import me.k.lib.util.DensityUtil;

public class Application extends android.app.Application{

    public static Application app;
    public static boolean debug;
    public static String TAG;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        baseInit(this);
    }

    public static void baseInit(Application context){
        DensityUtil.init(context);
    }
}
