/*
 * Builds the settings list from R.xml.settings, fills each row's current value from PrefsStore or
 * helper utilities, and writes the user's changes back. Row clicks and switch toggles arrive
 * through SettingAdapter.ItemListener. Some changes are also pushed straight to CarPlayManager. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, writes throttled
 * download progress into the update row. That progress text is what onItemClick later checks to
 * avoid starting a second update. The window is made translucent and keeps the screen on; it goes
 * fullscreen only in landscape.
 */
package com.calbelio.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.calbelio.app.App;
import com.calbelio.app.CarPlayManager;
import com.calbelio.app.R;
import com.calbelio.app.settings.adapter.SettingAdapter;
import com.calbelio.app.settings.bean.SettingItem;
import com.calbelio.app.settings.decoration.ItemSpacingDecoration;
import com.calbelio.app.update.version_update.util.UpdateStarter;
import com.calbelio.app.update.version_update.util.VersionInfo;
import com.calbelio.app.util.CacheUtil;
import com.calbelio.app.util.LocaleUtil;
import com.calbelio.app.util.ToastUtil;
import com.calbelio.basemodule.util.AppLog;
import com.calbelio.basemodule.util.PrefsStore;

import java.util.Iterator;
import java.util.List;

public class SettingActivity extends AppCompatActivity implements SettingAdapter.ItemListener {

    /**
     * Receives the trimmed text from showInputDialog's OK button, and only when that text passes
     * the English check or the dialog is numeric.
     */
    private interface InputCallback {
        void onInput(String value);
    }

    private RecyclerView settingsList;
    private SettingAdapter adapter;
    private ProgressDialog checkingDialog;

    /**
     * Minimum gap between two progress updates on the update row.
     */
    private static final Long PROGRESS_INTERVAL_MS = 1000L;
    /**
     * Time of the last progress text shown. It starts at 0, so the first progress broadcast always
     * passes the throttle.
     */
    private Long lastProgressTime = 0L;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.calbelio.app.download".equals(intent.getAction())) {

                final Long currentTime = System.currentTimeMillis();
                // Throttle: after an update shown at t=0 ms, a broadcast at 400 ms is dropped and
                // one at 1200 ms is shown.
                if (currentTime - lastProgressTime < PROGRESS_INTERVAL_MS) {
                    return;
                }

                if (intent.hasExtra("progress")) {
                    adapter.updateValue(R.id.update, SettingActivity.this.getString(R.string.android_auto_update_download_progress, intent.getIntExtra("progress", 0)));
                    // The timestamp is taken only after an update is shown, so broadcasts without
                    // a progress extra never reset the window.
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        }
    };

    private void loadItemValues(List<SettingItem> settingItems) {
        // An explicit iterator is used so it.remove() can drop hidden rows mid-loop; removing from
        // the list inside a for-each would throw ConcurrentModificationException.
        Iterator<SettingItem> it = settingItems.iterator();
        while (it.hasNext()) {
            SettingItem settingItem = it.next();
            if (settingItem.getId() == R.id.drivePosition) {
                Object object = PrefsStore.get(App.getInstance(), "driverPosition", false);
                // For every switch row a null stored value reads as false. The cast assumes the
                // stored value is a Boolean.
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
            } else if (settingItem.getId() == R.id.setBluetooth) {
                Object object = PrefsStore.get(App.getInstance(), "setBluetooth", false);
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
            } else if (settingItem.getId() == R.id.useAndroidAuto) {
                Object object = PrefsStore.get(App.getInstance(), "useAndroidAuto", false);
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
                // hidden from the list
                it.remove();
            } else if (settingItem.getId() == R.id.oemText) {
                Object object = PrefsStore.get(App.getInstance(), "oemText", "HOME");
                if (object == null){
                    object = "HOME";
                }
                String oemText = object.toString();

                settingItem.setValue(oemText);
            } else if (settingItem.getId() == R.id.cleanCache) {
                // Recomputed after each cache clear in onItemClick, so the row shows the current
                // size.
                String cacheSize = CacheUtil.getCacheSize(this);

                settingItem.setValue(cacheSize);
            } else if (settingItem.getId() == R.id.language) {
                String name = LocaleUtil.getLanguageName(this);
                settingItem.setValue(name);
            } else if (settingItem.getId() == R.id.nightMode) {
                Object object = PrefsStore.get(App.getInstance(), "nightMode", false);
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
            } else if (settingItem.getId() == R.id.canDuck) {
                Object object = PrefsStore.get(App.getInstance(), "canduck", true);
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
                settingItem.setChecked(false);
                // hidden from the list
                it.remove();
            } else if (settingItem.getId() == R.id.autoShow) {
                Object object = PrefsStore.get(App.getInstance(), "autoshow", true);
                boolean current = object != null && (Boolean) object;
                settingItem.setChecked(current);
                settingItem.setChecked(true);
                // hidden from the list
                it.remove();
            } else if (settingItem.getId() == R.id.physicalWidth) {
                // The default is an Integer, so toString yields "210". The null fallback is a
                // string so that it produces the same text.
                Object object = PrefsStore.get(App.getInstance(), "physicalX", 210);
                if (object == null){
                    object = "210";
                }
                String oemText = object.toString();
                settingItem.setValue(oemText);
            }else if (settingItem.getId() == R.id.physicalHeight) {
                Object object = PrefsStore.get(App.getInstance(), "physicalY", 120);
                if (object == null){
                    object = "120";
                }
                String oemText = object.toString();
                settingItem.setValue(oemText);
            }
        }

        // The adapter receives only the rows left after the removals above.
        adapter.setItems(settingItems);
    }

    private void initViews() {
        settingsList = findViewById(R.id.recycler_view);
        View backView = findViewById(R.id.back_img);
        // The back view is optional in the layout, so the click handler is attached only if it is
        // found.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        settingsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SettingAdapter();
        settingsList.setAdapter(adapter);
        settingsList.a(new ItemSpacingDecoration());
        adapter.setListener(this);
        // A single progress dialog is created here and reused by every update check.
        checkingDialog = new ProgressDialog(this);
        checkingDialog.setMessage(getString(R.string.android_auto_update_dialog_checking));
    }

    private void loadSettingItems() {
        List<SettingItem> settingItems = ToastUtil.parseSettingItems(this, getResources(), R.xml.settings);
        loadItemValues(settingItems);
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calbelio.app.download");
        // This action string must match the one tested in downloadReceiver.onReceive.
        registerReceiver(downloadReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onItemClick(int id, SettingItem item) {
        String values = "";
        switch (id) {
            // Clears the cache, toasts the done string, then re-reads the size so the row reflects
            // the cleared state.
            case R.id.cleanCache:
                AppLog.debug("WWPSettingActivity", "cleanCache");
                CacheUtil.clearCache(this);
                ToastUtil.show(this, getString(R.string.done));
                values = CacheUtil.getCacheSize(this);
                adapter.updateValue(id, values);
                break;
            case R.id.update:
                AppLog.debug("WWPSettingActivity", "update");
                // The update row gets a non-empty value only once the receiver has written
                // progress into it. That case is treated as a download in progress, and no new
                // check is started.
                if (item.getValue() != null && item.getValue().length() > 0) {
                    ToastUtil.show(this, getString(R.string.android_auto_update_downloading));
                } else {
                    UpdateStarter.checkUpdate(this, checkingDialog);
                }
                break;
            case R.id.about:
                AppLog.debug("WWPSettingActivity", "about");
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.app_name));
                sb.append(" : ");
                sb.append(VersionInfo.getVersionName(this));
                // The box version is appended only when getBoxVersion returns something other than
                // an empty string.
                if (!"".equals(CarPlayManager.getInstance().getBoxVersion())) {
                    sb.append(" , Box : ");
                    sb.append(CarPlayManager.getInstance().getBoxVersion());
                }
                ToastUtil.show(this, sb.toString());
                break;
            case R.id.oemText:
                AppLog.debug("WWPSettingActivity", "oemText");
                values = item.getValue();
                if (values == null) {
                    values = "";
                }
                // Free text of up to 8 characters. Empty input is ignored; otherwise the text is
                // saved under "oemText", shown on the row and sent to CarPlayManager.
                showInputDialog(values, false, false, 8, new InputCallback() {
                    @Override
                    public void onInput(String value) {
                        if (value != null && value.length() > 0) {
                            AppLog.debug("WWPSettingActivity", "oemText change");
                            PrefsStore.put(SettingActivity.this, "oemText", value);
                            item.setValue(value);
                            adapter.updateValue(id, value);
                            CarPlayManager.getInstance().setOemText(value);
                        }
                    }
                });

                break;
            case R.id.language:
                LocaleUtil.switchLanguage(this);
                // The name is re-read after switching so the row shows the new language.
                values = LocaleUtil.getLanguageName(this);
                adapter.updateValue(id, values);
                break;
            case R.id.swcKey:
                Intent intent = new Intent();
                intent.setClass(this, SWCActivity.class);
                startActivity(intent);
                break;
            case R.id.physicalWidth:
                AppLog.debug("WWPSettingActivity", "physicalWidth");
                values = item.getValue();
                if (values == null) {
                    values = "";
                }
                // Numeric entry of up to 3 characters. For example, "180" stores 180 under
                // "physicalX" and calls setPhysicalSize(180, -1). Text that Integer.parseInt
                // rejects is caught and logged, and nothing is stored.
                showInputDialog(values, false, true, 3, new InputCallback() {
                    @Override
                    public void onInput(String value) {
                        if (value != null && value.length() > 0) {
                            AppLog.debug("WWPSettingActivity", "physicalWidth change");
                            try {
                                int f = Integer.parseInt(value);
                                PrefsStore.put(SettingActivity.this, "physicalX", f);
                                item.setValue(value);
                                adapter.updateValue(id, value);
                                CarPlayManager.getInstance().setPhysicalSize(f, -1);
                            } catch (Exception e) {
                                AppLog.warn("WWPSettingActivity", "error " + "physicalHeight:" + value);
                            }
                        }
                    }
                });
                break;
            case R.id.physicalHeight:
                AppLog.debug("WWPSettingActivity", "physicalHeight");
                values = item.getValue();
                if (values == null) {
                    values = "";
                }
                // Mirrors the width case: the value is stored under "physicalY" and sent as
                // setPhysicalSize(-1, f).
                showInputDialog(values, false, true, 3, new InputCallback() {
                    @Override
                    public void onInput(String value) {
                        if (value != null && value.length() > 0) {
                            AppLog.debug("WWPSettingActivity", "physicalHeight change");
                            try {
                                int f = Integer.parseInt(value);
                                PrefsStore.put(SettingActivity.this, "physicalY", f);
                                item.setValue(value);
                                adapter.updateValue(id, value);
                                CarPlayManager.getInstance().setPhysicalSize(-1, f);
                            } catch (Exception e) {
                                AppLog.warn("WWPSettingActivity", "error " + "physicalHeight:" + value);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onItemSwitchChanged(int id, boolean isChecked) {
        switch (id) {
            case R.id.setBluetooth:
                PrefsStore.put(this, "setBluetooth", isChecked);
                AppLog.debug("WWPSettingActivity", "setBluetooth change " + isChecked);
                break;
            case R.id.useAndroidAuto:
                PrefsStore.put(this, "useAndroidAuto", isChecked);
                AppLog.debug("WWPSettingActivity", "setUseAndroidAuto change " + isChecked);
                break;
            case R.id.drivePosition:
                PrefsStore.put(this, "driverPosition", isChecked);
                CarPlayManager.getInstance().setDriverPosition(isChecked);
                AppLog.debug("WWPSettingActivity", "drivePosition change " + isChecked);
                break;
            case R.id.nightMode:
                PrefsStore.put(this, "nightMode", isChecked);
                CarPlayManager.getInstance().setNightMode(isChecked);
                AppLog.debug("WWPSettingActivity", "nightMode change " + isChecked);
                break;
            case R.id.canDuck:
                PrefsStore.put(this, "canduck", isChecked);
                AppLog.debug("WWPSettingActivity", "setCanDuck change " + isChecked);
                break;
            case R.id.autoShow:
                PrefsStore.put(this, "autoshow", isChecked);
                AppLog.debug("WWPSettingActivity", "setAutoShow change " + isChecked);
                break;

        }
    }

    /**
     * Builds an EditText prefilled with the current value and shows it in a dialog with OK and
     * cancel buttons. The OK button hands the trimmed text to the callback.
     */
    public void showInputDialog(final String content, final boolean allowEmpty, final boolean numeric, final int maxChars, final InputCallback callback) {
        final EditText editText = new EditText(SettingActivity.this);
        editText.setLines(0);
        editText.setText(content);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The length cap is applied only when allowEmpty is false; every caller in this class
        // passes false, so each gets its maxChars cap.
        if (allowEmpty == false) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
        if (numeric) {
            // setInputType replaces the earlier visible-password type rather than combining with
            // it, so numeric dialogs use the number class alone.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        new android.support.v7.app.a.a_2(SettingActivity.this).
                a(getString(R.string.inputNotice)).a(android.R.drawable.sym_def_app_icon)
                .b(editText).a(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Numeric dialogs skip the containsNonEnglish check. For text dialogs a true
                    // result shows the onlyEnglish toast instead, and the callback is not called.
                    if (numeric || !ToastUtil.containsNonEnglish(editText.getText().toString().trim())) {
                        callback.onInput(editText.getText().toString().trim());
                    } else {
                        ToastUtil.show(SettingActivity.this, SettingActivity.this.getString(R.string.onlyEnglish));
                    }

                }
            }
        }).b(getString(R.string.cancel), null).c();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passing the base context through LocaleUtil.applyLocale before anything else runs makes
        // this activity's resource lookups use the context that call returns.
        super.attachBaseContext(LocaleUtil.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //Make a translucent window
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning flags replaces every existing window flag with just these two rather than
        // adding to them.
        params.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 0.8f;
        window.setAttributes(params);
        //Keep the status bar in portrait mode
        if (metrics.heightPixels > metrics.widthPixels) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // setupFullscreen calls requestWindowFeature, which must happen before setContentView;
            // calling it afterward throws an AndroidRuntimeException, so this order must be kept.
            setupFullscreen();
        }

        setContentView(R.layout.activity_setting);

        initViews();

        loadSettingItems();

        registerDownloadReceiver();
        // Paired with removeActivity in onDestroy.
        App.getInstance().addActivity(this);
    }

    protected void setupFullscreen() {
        // On SDK 18 and below the window fullscreen flag is used. From SDK 19 the sticky immersive
        // flags hide both the navigation and status bars, which reappear only briefly after a
        // swipe from the edge.
        int sdkInt = Build.VERSION.SDK_INT;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT <= 18) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (sdkInt > 11 && sdkInt < 19) {
                getWindow().getDecorView().setSystemUiVisibility(8);
            } else if (sdkInt >= 19) {

                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Both transitions are requested after super.finish(), so they affect this activity's exit
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        Log.d("WWPSettingActivity", "onDestroy");
        // Pairs with the registration in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay matched.
        unregisterDownloadReceiver();
        App.getInstance().removeActivity(this);
        super.onDestroy();

    }
}
