package com.calbelio.usb

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

class MyAccessibilityService : AccessibilityService() {
    private val tag = "MyAccessibilityService"

    companion object {
        fun getAppLabel(context: Context): String? {
            try {
                val packageManager = context.packageManager
                val packInfo = packageManager.getPackageInfo(context.packageName, 0)
                val labelRes = packInfo.applicationInfo!!.labelRes
                return context.resources.getString(labelRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        Log.i(tag, "${event.packageName},${event.className}")
        if (event.packageName != "com.android.systemui") {
            return
        }
        if (event.className != "android.app.Dialog" && event.className != "com.android.systemui.usb.UsbConfirmActivity") {
            return
        }
        if (event.className != "android.app.Dialog" || event.text == null || event.text.isEmpty() || event.text[0] != getAppLabel(
                applicationContext
            )
        ) {
            if (event.className != "com.android.systemui.usb.UsbConfirmActivity") {
                return
            }
        }
        val rootNode = event.source ?: return
        for (i in 0 until rootNode.childCount) {
            val node = rootNode.getChild(i)
            if ("android.widget.CheckBox" == node.className) {
                Log.d(tag, "perform always")
                rootNode.getChild(i).performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
        }

        for (i in 0 until rootNode.childCount) {
            val node = rootNode.getChild(i)
            if ("android.widget.Button" == node.className && node.text.toString()
                    .trim { it <= ' ' } == getString(
                    android.R.string.ok
                ).trim { it <= ' ' }
            ) {
                Log.d(tag, "perform ok")
                rootNode.getChild(i).performAction(AccessibilityNodeInfo.ACTION_CLICK)
                return
            }
            if ("android.widget.ScrollView" == node.className) {
                for (j in 0 until node.childCount) {
                    if ("android.widget.Button" == node.getChild(j).className && node.getChild(j).text.toString()
                            .trim { it <= ' ' } == getString(
                            android.R.string.ok
                        ).trim { it <= ' ' }
                    ) {
                        Log.d(tag, "perform ok")
                        rootNode.getChild(i).getChild(j).performAction(AccessibilityNodeInfo.ACTION_CLICK)
                        return
                    }
                }
            }
        }
    }

    override fun onInterrupt() {
        Log.d(tag, "onInterrupt")
    }
}
