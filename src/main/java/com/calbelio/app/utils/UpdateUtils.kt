/*
 * Pushes module files to a connected device and reports progress through the optional adapter's
 * items. update() reuses a local copy whose MD5 matches the item, or else downloads the file on
 * the IO dispatcher and checks its MD5. Either path ends in downloadItem, which builds framed
 * chunks with readChunks and sends each through Controller, moving progress through 10, 40, 70 and
 * 90. The shared downloadCancelled flag is cleared by update() and set by cancelDownload(), and
 * both the read loop and the send loop stop on it.
 */
package com.calbelio.app.utils

import com.calbelio.app.App
import com.calbelio.app.Controller
import com.calbelio.app.dongle.update.DownloadItem
import com.calbelio.app.dongle.update.DownloadState
import com.calbelio.app.dongle.update.ModuleInfo
import com.calbelio.app.dongle.update.UpdateAdapter

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.DownloadCallback
import net.DownloadManager

import tools.DongleUtils
import tools.FileUtils
import tools.Logger

class UpdateUtils(val adapter: UpdateAdapter? = null) {

    /**
     * Checked between chunk reads and between sends, so a cancel during sending returns before the
     * item reaches 90.
     */
    private var downloadCancelled = false
    private val chunkSize = 3840 // 2^8*15

    /**
     * 将本地文件分块发送到设备
     */
    private fun downloadItem(item: DownloadItem, map: HashMap<String, ModuleInfo>) {
        // Keeps the text after the last slash; with no slash lastIndexOf gives -1, so the whole
        // path is kept, e.g. fw/mod.bin gives mod.bin.
        val fileName = item.info.path.substring(item.info.path.lastIndexOf("/") + 1)
        val folder = DownloadManager.getInstance().getDownloadDir(App.instance)
        val local = File(folder, fileName)

        val pos = adapter?.items?.indexOf(item) ?: 0
        item.progress = 70
        item.state = DownloadState.SENDING
        adapter?.j(pos)

        val data = readChunks(local.absolutePath, item.info.path, map)
        data.forEach {
            if (downloadCancelled) return
            Controller.instance.send("download${item.info.path}", it)
        }

        item.progress = 90
        item.state = DownloadState.REMOTE_CHECKING
        adapter?.j(pos)

        Logger.d("Done")
    }

    /**
     * Returns data frames of a 2-byte header plus up to chunkSize file bytes, then one trailer
     * frame, or an empty list when destPath has no entry in map or the file is missing or
     * unreadable. Example: an 8000-byte file gives frames of 3842, 3842 and 322 bytes, then the
     * trailer.
     */
    private fun readChunks(path: String, destPath: String, map: HashMap<String, ModuleInfo>): List<ByteArray> {
        val data = mutableListOf<ByteArray>()
        val module = map[destPath] ?: return data
        val f = File(path)
        if (!f.exists() || !f.canRead()) return data

        FileInputStream(f).use {
            var isFirst = false
            val bytes = ByteArray(chunkSize)
            var len: Int
            while (!downloadCancelled && it.read(bytes, 0, bytes.size).apply { len = this } != -1) {
                val byteArray = ByteArray(len + 2)
                byteArray[0] = 0
                // The flag turns true only after the first pass, so the first frame is marked 2
                // and every later one 1; the trailer's second byte of 0 sets it apart from both.
                byteArray[1] = if (isFirst) 0x1.toByte() else 0x2.toByte()
                System.arraycopy(bytes, 0, byteArray, 2, len)
                data.add(byteArray)
                isFirst = true
            }
            /**
             * 00 00 路径 00 MD5
             */
            val byteArray = ByteArray(2 + (module.path.length + 1) + module.md5.length)
            byteArray[0] = 0
            byteArray[1] = 0
            var pos = 2
            for (i in module.path.indices) {
                byteArray[pos++] = module.path[i].code.toByte()
            }
            byteArray[pos++] = 0
            for (i in module.md5.indices) {
                byteArray[pos++] = module.md5[i].code.toByte()
            }
            data.add(byteArray)
        }
        return data
    }

    /**
     * 发送所有模块的信息以检查更新
     */
    fun sendCheckUpdate(allModuleMap: HashMap<String, ModuleInfo>) {
        // Each map entry adds folder, path and md5, each followed by a zero byte, in iteration
        // order. Example: folder a, path b/c and a 32-character md5 take 2 + 4 + 33 = 39 bytes.
        var i = 0
        var totalLength = 0
        allModuleMap.forEach {
            val (folder, infos) = it
            totalLength += folder.length + 1 + (infos.path.length + 1) + (infos.md5.length + 1)
        }
        val data = ByteArray(totalLength)
        allModuleMap.forEach {
            val (folder, infos) = it
            folder.toByteArray().apply {
                System.arraycopy(this, 0, data, i, size)
                i += size
            }
            data[i++] = 0

            infos.path.toByteArray().apply {
                System.arraycopy(this, 0, data, i, size)
                i += size
            }
            data[i++] = 0

            infos.md5.toByteArray().apply {
                System.arraycopy(this, 0, data, i, size)
                i += size
            }
            // The last terminator is not written, but the array starts zero-filled, so the final
            // byte is already 0.
            if (i < totalLength) data[i++] = 0
        }
        Controller.instance.send("check_update", data)
    }

    fun cancelDownload() {
        downloadCancelled = true
    }

    fun update(index: Int, item: DownloadItem, allModuleMap: HashMap<String, ModuleInfo>) {
        downloadCancelled = false
        val fileName = item.info.path.substring(item.info.path.lastIndexOf("/") + 1)
        val folder = DongleUtils.getDirPath("update")
        val f = File(folder, fileName)
        // A stored file with the expected MD5 skips the network; one that fails the check is
        // deleted before a fresh download.
        if (f.exists()) {
            val md5 = FileUtils.getFileMd5(f.absolutePath)
            Logger.d("md5 $md5 need:${item.info.md5}")
            if (md5 == item.info.md5) {
                /**
                 * 本地文件校验通过 直接发送
                 */
                downloadItem(item, allModuleMap)
                return
            }
            /**
             * 本地文件校验失败 直接删除
             */
            f.delete()
        }
        // 下载
        Logger.d("f ${item.info.id} need:${item.info.md5}")
        item.state = DownloadState.DOWNLOADING
        item.progress = 10
        adapter?.j(index)
        // The callback goes on the shared DownloadManager instance before u/<id> is fetched into
        // fileName; success re-checks the MD5 before sending, and any failure returns the item to
        // IDLE.
        GlobalScope.launch(Dispatchers.IO) {
            DownloadManager.getInstance().setCallback(object : DownloadCallback() {
                override fun onSuccess(file: File?) {
                    item.progress = 40
                    item.state = DownloadState.LOCAL_CHECKING
                    adapter?.j(index)

                    val md5 = FileUtils.getFileMd5(file!!.absolutePath)
                    if (md5 != item.info.md5) {
                        file.delete()
                        item.state = DownloadState.IDLE
                        App.instance.toast("Check failed!")
                        adapter?.j(index)
                        return
                    }
                    downloadItem(item, allModuleMap)
                }

                override fun onFailure(error: Any?) {
                    super.onFailure(error)
                    item.state = DownloadState.IDLE
                    App.instance.toast("Download failed!")
                    adapter?.j(index)
                }
            }).download("u/${item.info.id}", fileName, true).start()
        }
    }

}
