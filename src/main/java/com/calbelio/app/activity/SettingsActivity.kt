/*
 * Shows a settings screen in a translucent, keep-screen-on window whose status and navigation bars
 * follow Controller's displayVisible flag. The base context is wrapped first. onCreate then sets
 * up the window, installs the toolbar as the action bar, adds a SettingsFragment to setting_frame,
 * and registers with App and EventBus. onDestroy undoes both registrations.
 */
package com.calbelio.app.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.calbelio.app.App
import com.calbelio.app.Controller
import com.calbelio.app.R
import com.calbelio.app.fragments.SettingsFragment
import com.calbelio.app.utils.ContextUtils
import com.calbelio.app.utils.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.EventMessage

class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before super receives it, so everything the activity resolves
        // goes through the ContextUtils.wrap result.
        super.attachBaseContext(ContextUtils.wrap(newBase))
    }

    override fun finish() {
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        window.apply {
            // Keep-screen-on is added to any flags already set.
            // Reassigning attributes makes the window apply the changes, and alpha 0.8 leaves it
            // partly see-through.
            attributes = attributes
                .apply { flags = flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
                .apply { alpha = 0.8f }
            // Status bar visibility is set once here; later changes arrive through applySetting.
            DisplayUtils.setStatusBarVisible(window, Controller.get().displayVisible)
        }

        setContentView(R.layout.layout_settings)

        findViewById<Toolbar>(R.id.activity_main_toolbar).apply {
            title = getString(R.string.settings)
            setSupportActionBar(this)
        }

        supportActionBar?.apply {
            m(true)
            n(true)
        }

        supportFragmentManager
            .beginTransaction()
            .p(R.id.setting_frame, SettingsFragment())
            .g()

        // These registrations are paired with the unregistrations in onDestroy, so the activity
        // stops receiving bus events once destroyed.
        App.get().register(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        App.get().unregister(this)
    }

    // Applies setting changes posted over the event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEventBusMap(map: EventMessage) {
        // Messages missing a type or value are dropped, as are any types other than "setting".
        val type: String = map.type ?: return
        val value: String = map.value ?: return
        when (type) {
            "setting" -> applySetting(value)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes the activity, but the item still goes to super and its
        // result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
        caller.p(pref)
        // Returning true tells the preference framework the nested screen was handled here.
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on both gaining and losing focus, since hasFocus is not checked.
        DisplayUtils.setNavigationVisible(window, Controller.get().displayVisible)
    }

    private fun applySetting(value:String) {
        // Any other value is ignored.
        when (value) {
            "showNaviChanged" -> DisplayUtils.setNavigationVisible(window, Controller.get().displayVisible)
            "showStatusBarChanged" -> DisplayUtils.setStatusBarVisible(window, Controller.get().displayVisible)
        }
    }
}
