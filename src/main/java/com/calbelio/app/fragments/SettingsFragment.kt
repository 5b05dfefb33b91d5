/*
 * Builds the value-change listeners and network callbacks used by a car settings screen, each
 * holding the preference and fragment it reports back to. Picker listeners check a new value
 * against a range and against the value the picker opened with, then store it through
 * App.instance().putInt and show it with w0 on the preference. Download and log-upload callbacks
 * update progress and downloading state on the fragment, and route their final showLoading calls
 * back through it. UI work started from upload callbacks goes through runOnUiThread.
 */
package com.calbelio.app.fragments

import androidx.preference.Preference
import com.calbelio.app.App
import com.calbelio.app.Controller
import com.calbelio.app.R
import com.calbelio.app.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import net.NetCallback
import dialog.ValuePicker
import tools.FileUtils
import tools.Logger

class SettingsFragment : CarPreferenceFragment(), Preference.f, Preference.d {

    private class RangeValueListener(
        private val initialValue: Int,
        private val preference: Preference,
        private val fragment: SettingsFragment
    ) : ValuePicker.ValueChangeListener {
        override fun onValueChanged(newValue: Int) {
            // Accepts 0 through 120 inclusive, so 121 or -1 are dropped silently.
            if (newValue < 0 || newValue >= 121) {
                return
            }
            if (newValue != initialValue) {
                val newValueStr = newValue.toString()
                // Stored under whatever name preference.p() returns, so one class serves several
                // range settings.
                App.instance().putInt(preference.p(), newValue)
                preference.w0(fragment.getString(R.string.setting_value, newValueStr))
            }
        }
    }

    private class DuckFactorListener(
        private val min: Int,
        private val max: Int,
        private val initialValue: Int,
        private val preference: Preference,
        private val fragment: SettingsFragment
    ) : ValuePicker.ValueChangeListener {
        override fun onValueChanged(newValue: Int) {
            // Returning early when the value equals the opening value skips a redundant store and
            // summary update.
            if (newValue !in min..max || newValue == initialValue) return
            App.instance().putInt("duckFactor", newValue)
            // The stored integer is tenths, so 7 is stored as 7 and shown as "0.7".
            val label = String.format("%.1f", newValue * 0.1f)
            preference.w0(fragment.getString(R.string.setting_value, label))
        }
    }

    private class FpsChangeListener(
        private val initialFps: Int,
        private val preference: Preference,
        private val fragment: SettingsFragment
    ) : ValuePicker.ValueChangeListener {
        override fun onValueChanged(newValue: Int) {
            // Only 20 to 60 frames per second are stored and passed to Controller.setFps, so the
            // running session sees the new rate as well as the saved setting.
            if (newValue in 20..60) {
                if (newValue != initialFps) {
                    val newValueStr = newValue.toString()
                    App.instance().putInt("carplayFps", newValue)
                    preference.w0(fragment.getString(R.string.setting_value, newValueStr))
                    Controller.instance().setFps(newValue)
                }
            } else if (newValue != 0) {
                App.instance().showToast(fragment.getString(R.string.errFpsValue))
            }
        }
    }

    /**
     * The Ref.IntRef holders are read when each change arrives, so any later update to those
     * holders is seen by the next change.
     */
    private class VolumeListener(
        private val maxRef: Ref.IntRef,
        private val initialRef: Ref.IntRef,
        private val preference: Preference,
        private val fragment: SettingsFragment,
        private val key: String,
        private val streamRef: Ref.IntRef,
        private val volumeKeyRef: Ref.IntRef
    ) : ValuePicker.ValueChangeListener {
        override fun onValueChanged(newValue: Int) {
            val max = maxRef.element
            val initial = initialRef.element
            // Values below 1 are rejected, so volume can never be set to zero from this picker.
            if (newValue !in 1..max || newValue == initial) return
            val newValueStr = newValue.toString()
            preference.w0(fragment.getString(R.string.setting_value, newValueStr))
            App.instance().putInt(key, newValue)
            // Stays 0 when the audio manager is null or the read throws, which later turns off the
            // restore step.
            var systemVolume = 0
            try {
                // The previous level is read before the stream is set to the picked value, so it
                // can be put back after the preview.
                systemVolume = fragment.getAudioManager()?.getStreamVolume(streamRef.element) ?: 0
                fragment.getAudioManager()?.setStreamVolume(streamRef.element, newValue, 0)
            } catch (t: Throwable) {
                Logger.logError(t)
                App.instance().showToast("Not support set volume")
            }
            // Runs even when setting the stream failed, so the stored value is still applied.
            fragment.applyVolume(key, volumeKeyRef.element, newValue)
            // Restore the system volume that was active before the preview
            if (systemVolume > 0) {
                try {
                    fragment.getAudioManager()?.setStreamVolume(streamRef.element, systemVolume, 0)
                } catch (t: Throwable) {
                    Logger.logError(t)
                }
            }
        }
    }

    private class UpdateDownloadCallback(
        private val utils: DisplayUtils,
        private val fragment: SettingsFragment
    ) : NetCallback() {
        override fun onProgress(progress: Int) {
            // Each progress tick sets downloading to true and writes the percentage into the
            // update preference's summary.
            fragment.setDownloading(true)
            fragment.getUpdatePreference()?.w0(
                fragment.getString(com.calbelio.app.up.R.string.android_auto_update_download_progress, progress)
            )
        }

        override fun onFileReceived(zipFile: File) {
            fragment.setDownloading(false)
        }

        /**
         * Only this path calls showLoading; received-file and error paths just clear the
         * downloading flag.
         */
        override fun success(any: Any?) {
            utils.showLoading(fragment.requireContext(), "", false)
        }

        override fun error(errMsg: String?) {
            fragment.setDownloading(false)
        }
    }

    private class LogUploadCallback(
        private val file: File,
        private val fragment: SettingsFragment,
        private val utils: DisplayUtils
    ) : NetCallback() {
        override fun success(any: Any) {
            // The temporary log file is deleted before the reply is read, in both the success and
            // the error path.
            FileUtils.delete(file)
            // A reply that is not JSON, such as an error page, reads as one with no "code" field.
            val obj = try { JSONObject(any.toString()) } catch (e: JSONException) { JSONObject() }
            // A code of 0 gives a success toast, any other code a failure toast, and no code gives
            // no toast.
            if (obj.has("code")) {
                val code = obj.getInt("code")
                val msg = if (code == 0) {
                    "upload Success"
                } else {
                    "Upload failed,endpoint not configured"
                }
                App.instance().showToast(msg)
            }
            fragment.runOnUiThread { utils.showLoading(fragment.requireContext(), "", false) }
        }

        override fun error(errMsg: String?) {
            FileUtils.delete(file)
            // A null errMsg is printed as "null" by the string template.
            App.instance().showToast("upload failed, $errMsg")
            fragment.runOnUiThread { utils.showLoading(fragment.requireContext(), "", false) }
        }
    }

    /**
     * Launches on GlobalScope and switches to Dispatchers.Main, so the block runs on the main
     * thread whichever thread the callback arrived on.
     */
    private fun runOnUiThread(method: () -> Unit) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) { method.invoke() }
        }
    }

}
