/*
 * Checks a server for module updates for this device and lists the modules reported back over the
 * event bus. onCreate sets up the window and list, registers with the event bus and the app
 * manager, and, unless the settings report the device unsupported, requests getUpdate on an IO
 * coroutine. A reply with code 0 fills items, keyed by module name, and hands them to updateUtils;
 * an empty or failed reply shows a toast and closes. A "dongle_update" event then names the
 * modules to show, a tap calls updateUtils.update, and "dongle_update_result" events mark each row
 * done or failed.
 */
package com.calbelio.app.dongle.update

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.calbelio.app.App
import com.calbelio.app.Controller
import com.calbelio.app.R
import com.calbelio.app.utils.DisplayUtils
import com.calbelio.app.utils.UpdateUtils
import config.FeatureFlags
import event.EventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.NetCallback
import net.NetClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.DongleUtils
import util.Logger

class UpdateActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: ProgressBar
    /**
     * Starts empty; rows are added only by the dongle_update event, and each tap on a row calls
     * onUpdateClick.
     */
    private val adapter = UpdateAdapter(arrayListOf(), ::onUpdateClick)
    /**
     * Maps module name to server info; filled by the getUpdate reply, read to build rows and
     * passed whole to updateUtils.
     */
    private val items = hashMapOf<String, ModuleInfo>()
    private val updateUtils: UpdateUtils by lazy {
       UpdateUtils()
    }

    private fun onUpdateClick(item: ListItem) {
        // Position of the tapped row in the adapter list, found by equality; it is -1 if the row
        // is no longer there.
        val index = adapter.items.indexOf(item)
        updateUtils.update(index, item, items)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCB(event: EventMessage) {
        when (event.key) {
            "dongle_update" -> {
                val listItems = arrayListOf<ListItem>()
                if (event.value?.trim()?.length!! > 0) {
                    val itemNames = event.value?.trim()?.split(" ")
                    if (itemNames != null && itemNames.isNotEmpty()) {
                        // The value is a space-separated list of module names; names not in items
                        // are logged and skipped rather than shown.
                        itemNames.forEach { mKey ->
                            if (mKey.trim().isNotEmpty() && items.containsKey(mKey)) {
                                val moduleInfo = items[mKey]!!
                                listItems.add(ListItem(moduleInfo))
                            } else {
                                Logger.error("key not found should never here,key:$mKey")
                            }
                        }
                    }
                }
                // With at least one known name the rows are appended and the list replaces the
                // spinner; with none the screen closes with a toast.
                if (listItems.isNotEmpty()) {
                    adapter.items.addAll(listItems)
                    loadingView.visibility = View.GONE
                    recyclerView.adapter = adapter
                    recyclerView.visibility = View.VISIBLE
                }else{

                    loadingView.visibility = View.GONE
                    App.manager.get().showToast("No update")
                    finish()
                }

            }

            "dongle_update_result" -> {
                // The match is case-sensitive and may occur anywhere in the value, not only at the
                // start.
                val success =
                    event.value?.contains("download_success", false) == true
                // strip the status prefix to get the module name
                val name = if (success){
                    // download_success is 16 characters long, so for example download_successcam
                    // yields the name cam.
                    event.value?.substring(16)
                }
                else{
                    event.value?.substring(15)
                }
                for (i in adapter.items){
                    if (i.module.name == name){
                        i.progress = if (success) 100 else 0
                        i.state = if (success) DownloadState.SUCCESS else DownloadState.FAILED
                        adapter.notifyItemChanged(adapter.items.indexOf(i))
                        // Only the first row with a matching name is updated; the handler returns
                        // right after it.
                        return
                    }
                }
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       window.apply {
            val params = attributes
            // Keep-screen-on is added to any flags already set.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            // Makes the whole window 80 percent opaque.
            params.alpha = 0.8f
            attributes = params
           DisplayUtils.impl.applyWindow(this, Controller.instance.settings().themeColor())
        }

        setContentView(R.layout.activity_dongle_update)
        App.manager.get()
            .register(this)
        recyclerView = findViewById(R.id.recycler_view)
        loadingView = findViewById(R.id.loading_view)
        // The list is sized to the display minus 200 dp on each axis; if dpToPx gave 400, a
        // 1080-pixel-high display leaves 680 pixels.
        val maxHeight = FeatureFlags.instance.display()
            .height() - DongleUtils.modeState.dpToPx(this, 200f)
        val maxWidth = FeatureFlags.instance.display()
            .width() - DongleUtils.modeState.dpToPx(this, 200f)
        var layoutParams = RelativeLayout.LayoutParams(maxWidth, maxHeight)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.layoutParams = layoutParams
        recyclerView.adapter = adapter
        // Registration comes before the support check, so a screen that finishes at once still
        // unregisters in onDestroy.
        EventBus.getDefault().register(this)
        // An unsupported device closes the screen before the request is made.
        if (!Controller.instance.settings().isSupported()) {
            finish()
            return
        }
        // The request runs on an IO dispatcher, so the main thread is not blocked while waiting
        // for the reply.
        GlobalScope.launch(Dispatchers.IO) {
            NetClient.instance().get("getUpdate/${Controller.instance.settings().deviceId()}")
                .callback(object : NetCallback() {
                    override fun onError(err: String) {
                        Logger.error(err)
                        closeWith("Update check failed")
                    }

                    override fun onSuccess(data: Any?) {
                        data?.let {
                            Logger.debug(data.toString())
                            try {
                                val json =
                                    JsonParser.parseString(data.toString()).asJsonObject
                                val code = json?.get("code")
                                if (json != null && code != null && code.asInt == 0) {
                                    val array = json["data"]?.asJsonArray
                                    // Cleared before refilling so only the latest reply's modules
                                    // remain; a repeated name keeps the last entry.
                                    items.clear()
                                    if (array != null && !array.isEmpty) {
                                        for (i in array) {
                                            val obj = i.asJsonObject
                                            obj?.let {
                                                items[obj["n"].asString] =
                                                    ModuleInfo(
                                                        obj["n"].asString,
                                                        obj["m"].asString,
                                                        obj["c"].asString,
                                                        obj["f"].asString
                                                    )
                                            }
                                        }
                                    }
                                    if (items.isNotEmpty()) {
                                        // Only a non-empty map is passed on; otherwise the screen
                                        // closes.
                                        updateUtils.sendCheckUpdate(items)
                                    }else{

                                        closeWith("No update")
                                    }
                                } else {
                                    closeWith("Update check failed")
                                }

                            } catch (ignore: Exception) {
                                Logger.exception(ignore)
                                closeWith("Update check failed")
                            }
                        }
                    }
                })
                .param("k", "v")
                .execute()
        }


    }

    /** Hides the loading view, shows message and closes the screen. */
    private fun closeWith(message: String) {
        loadingView.visibility = View.GONE
        App.manager.get().showToast(message)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any download started through updateUtils is asked to stop when the screen goes away.
        updateUtils.cancelDownload()
        App.manager.get().unregister(this)
        EventBus.getDefault().unregister(this)
    }
}
