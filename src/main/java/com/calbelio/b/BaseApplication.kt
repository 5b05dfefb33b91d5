/*
 * An Application base that publishes its instance, tracks registered activities so they can all be
 * finished together, and keeps an in-memory cache in front of PrefStore. Reads go through
 * getOrLoad, which fills the cache from PrefStore or from the caller's default on first access.
 * Int values are stored as strings, and getInt and getBoolean parse them back.
 */
package com.calbelio.b

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.usb.UsbDevice

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import prefs.PrefStore

abstract class BaseApplication : Application() {

    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base);
    }
    private val activities: MutableList<Activity?> = ArrayList()
    private val cache: MutableMap<String, Any> =
        mutableMapOf()
    val defaults: MutableMap<String, Any> =
        mutableMapOf()

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The instance is assigned before this call, so getInstance already returns this
        // application during initialization.
        AppInitializer().init(this)
    }

    companion object {
        /**
         * 保存Application实例
         */
        private var instance: BaseApplication? = null

        /**
         * This throws NullPointerException if called before onCreate has run.
         */
        fun getInstance(): BaseApplication {
            return instance!!
        }
    }

    abstract fun onUsbDeviceAttached(usbDevice: UsbDevice)

    abstract val readyFlag: AtomicBoolean

    abstract fun setChannel(channel: String)

    abstract fun setUserToken(userToken: String)

    abstract fun putBoolean(key: String, defaultValue: Boolean)

    /**
     * Null and already-registered activities are ignored, so each activity appears at most once.
     */
    fun registerActivity(activity: Activity?) {
        if (!activities.contains(activity) && activity != null)
            activities.add(activity)
    }

    fun unregisterActivity(activity: Activity?) {
        if (activities.contains(activity) && activity != null)
            activities.remove(activity)
    }

    /**
     * Every registered activity is finished, then the list is emptied. The non-null assertion
     * holds because registerActivity never adds null.
     */
    fun finishActivities() {
        if (activities.size == 0) {
            return
        }
        activities.forEach {
            it!!.finish()
        }
        activities.clear()
    }


    /**
     * Only the memory cache changes, not PrefStore. For example, putValue("n", 5) caches the
     * string "5".
     */
    open fun putValue(key: String, value: Any) {
        var strValue:Any
        if (value is Int){
            strValue = value.toString()
        }else{
            strValue = value
        }
        cache.put(key, strValue)
    }

    open fun clearCache() {
        cache.clear()
    }

    /**
     * This writes through to PrefStore after caching. A null key throws at the non-null assertion.
     */
    open fun saveValue(key: String?, value: Any) {
        var strValue:Any
        if (value is Int){
            strValue = value.toString()
        }else{
            strValue = value
        }
        cache.put(key!!, strValue)
        PrefStore.save(this, key, strValue)
    }

    /**
     * The value is parsed from its string form, so both 42 and "42" give 42. An unparseable value
     * is replaced by the default, which is saved as a string.
     */
    open fun getInt(key: String?, default: Int): Int {
        val value = getOrLoad(key, default)
        try {
            return Integer.parseInt(value.toString())
        } catch (e: Exception) {
            saveValue(key, default.toString())
            return default
        }
    }

    /**
     * A Boolean is returned as is, and a String is true only when it equals "true" ignoring case.
     * Any other type returns the default.
     */
    open fun getBoolean(key: String?, default: Boolean): Boolean {
        val value = getOrLoad(key, default)
        try {
            if(value is Boolean){
                return value
            }else if(value is String){
                return value.toString().toBoolean()
            }
        } catch (e: Exception) {
            saveValue(key, default)
        }
        return default

    }

    /**
     * After the first lookup, the value stays cached, so later defaults for the same key are
     * ignored. When PrefStore lacks the key, the default must be non-null.
     */
    open fun getOrLoad(key: String?, default: Any?): Any? {
        var value: Any? = null
        if (cache.containsKey(key)) {
            value = cache[key]
        } else {
            val loaded: Any
            if (PrefStore.contains(this, key)) {
                loaded = PrefStore.load(this, key, default)
            } else {
                loaded = default!!
            }
            cache[key!!] = loaded
            value = loaded
        }
        return value
    }
}
