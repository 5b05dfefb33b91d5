/*
 * Supplies JyApplication's injected parts: it records the running instance and opens the ORMLite
 * helper and both DAOs before the parent onCreate runs. It also reroutes notify to the UI thread
 * and handelMessage to a background executor, with each task calling the parent body.
 */
package com.calbelio.app;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.json.JSONObject;

public final class JyApplication_ extends JyApplication {
    /**
     * Null until onCreate runs, unless setForTesting has put another application here.
     */
    private static JyApplication INSTANCE_;
    private DatabaseHelper databaseHelper_;

    public static JyApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(JyApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // The instance and DAOs are set before super.onCreate, so the parent's startup and push
        // callbacks already find them.
        INSTANCE_ = this;
        this.init_();
        super.onCreate();
    }

    private void init_() {
        this.databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        // Each DAO failure is logged and leaves that DAO null instead of stopping startup.
        try {
            this.messageDao = new RuntimeExceptionDao(this.databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e("JyApplication_", "Could not create DAO messageDao", e);
        }

        try {
            this.sessionDao = new RuntimeExceptionDao(this.databaseHelper_.getDao(Session.class));
        } catch (SQLException e) {
            Log.e("JyApplication_", "Could not create DAO sessionDao", e);
        }

    }


    @Override
    public void notify(final Context context, final Message message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JyApplication_.super.notify(context, message);
            }
        }, 0L);
    }

    @Override
    public void handelMessage(final Context context, final JSONObject jsonObject) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    JyApplication_.super.handelMessage(context, jsonObject);
                } catch (Throwable e) {
                    // Throwables from the background task go to the default uncaught handler
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }
}
