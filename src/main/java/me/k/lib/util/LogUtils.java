/*
 * Wraps android.util.Log so messages print only while Application.debug is set. Messages are
 * formatted from optional arguments and end with the class, method and line that logged them. The
 * i, v, d and e overloads fix the priority and default the tag to Application.TAG.
 */
package me.k.lib.util;

import android.util.Log;

import me.k.lib.Application;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LogUtils {

    static public void println(int priority, String tag, String msg, Object... params) {
        if (Application.debug) {
            // The index counts a fixed number of frames up from here, so the frame picked depends
            // on call depth. A direct call to println lands one level higher than a call made
            // through the wrappers below.
            StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
            // Without arguments the text is left unformatted, so a literal % in it prints as
            // written.
            if (params.length > 0) {
                msg = String.format(msg, params);
            }
            msg += "  Log At:" + elem.getClassName() + ", " + elem.getMethodName();
            msg += ", Line:" + elem.getLineNumber();
            Log.println(priority, tag, msg);
        }
    }

    static public void i(String msg) {
        println(Log.INFO, Application.TAG, msg);
    }

    static public void i(String msg, Object... params) {
        println(Log.INFO, Application.TAG, msg, params);
    }

    static public void i(String tag, String msg, Object... params) {
        println(Log.INFO, tag, msg, params);
    }

    static public void v(String msg) {
        println(Log.VERBOSE, Application.TAG, msg);
    }

    static public void v(String msg, Object... params) {
        println(Log.VERBOSE, Application.TAG, msg, params);
    }

    static public void v(String tag, String msg, Object... params) {
        println(Log.VERBOSE, tag, msg, params);
    }

    static public void d(String msg) {
        println(Log.DEBUG, Application.TAG, msg);
    }

    static public void d(String msg, Object... params) {
        println(Log.DEBUG, Application.TAG, msg, params);
    }

    static public void d(String tag, String msg, Object... params) {
        println(Log.DEBUG, tag, msg, params);
    }

    static public void e(String msg) {
        println(Log.ERROR, Application.TAG, msg);
    }

    static public void e(String msg, Object... params) {
        println(Log.ERROR, Application.TAG, msg, params);
    }

    static public void e(String tag, String msg, Object... params) {
        println(Log.ERROR, tag, msg, params);
    }

}
