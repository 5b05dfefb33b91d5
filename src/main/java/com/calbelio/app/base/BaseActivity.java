package com.calbelio.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;

/**
 * Registers with EventBus while created, when the class has a public onEvent* method.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasEventMethod(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Looks where EventBus 2 looks (the class and its supers outside java., javax. and android.),
     * since it throws on register for a class with no public onEvent* method.
     */
    static boolean hasEventMethod(Object subscriber) {
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith("onEvent") && Modifier.isPublic(m.getModifiers())) {
                    return true;
                }
            }
        }
        return false;
    }
}
