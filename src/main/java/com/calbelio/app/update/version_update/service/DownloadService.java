/*
 * Background service that takes a download address from its start intent, derives a file name from
 * it, and saves the file in the app's download directory through the shared download manager.
 * Progress goes to a notification, and the finished file is handed to the installer. The DownInfo
 * and notifier created in onCreate are reused by every later start. The service stops itself after
 * completion or error.
 */
package com.calbelio.app.update.version_update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.calbelio.app.update.download.listener.DownloadListener;
import com.calbelio.app.update.download.httpdownload.DownInfo;
import com.calbelio.app.update.download.httpdownload.HttpDownManager;
import com.calbelio.app.update.version_update.utils.UpdateStatus;
import com.calbelio.app.update.version_update.utils.DownloadNotifier;
import com.calbelio.app.update.version_update.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * DownloadService是一个在后台悄悄下载新版本APK的Service
 */
public class DownloadService extends Service{
    /**
     * Last percent shown, so the notification changes only when the whole-number percent moves.
     */
    private int lastProgress = 0;
    private DownInfo downloader;
    private DownloadNotifier notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new DownInfo();
        notification = new DownloadNotifier(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("downloadUrl")) {
            String url = intent.getStringExtra("downloadUrl");
            downloader.setUrl(url);
            File directory = StorageUtils.getDownloadDir(this);
            int pos = url.lastIndexOf("=");
            String name = url.substring(pos+1, url.length());
            File saveFile = new File(directory, name);
            // A name that resolves outside the download directory, such as '../x.apk', ends the
            // request before any download starts.
            if (!isInsideDirectory(directory, saveFile)) {
                Log.w("WWPDOWNLOAD", "invalid file name: " + name);
                return super.onStartCommand(intent, flags, startId);
            }
            Log.d("WWPDOWNLOAD", "url:"+url+","+name+","+saveFile.getAbsolutePath());
            downloader.setSavePath(saveFile.getAbsolutePath());
            startDownload();
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The file
     * must lie strictly below the directory: the directory itself fails, and the added separator
     * stops '/d/dl2/a' from matching base '/d/dl'. A canonicalisation error counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String basePath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownload() {
        HttpDownManager.getInstance().startDown(downloader,new DownloadListener<DownInfo>() {
            @Override
            public void onComplete() {
                notification.finish();
                stopSelf();
            }
            @Override
            public void onProgress(long current, long total) {
                // Integer percent: 512 of 2048 bytes gives 51200/2048 = 25.
                int progress = (int) (current*100/total);
                if (progress != lastProgress) {
                    notification.updateProgress(progress);
                }
                lastProgress = progress;
            }

            @Override
            public void onNext(DownInfo downInfo) {
                // Clears the updating flag before the installer is launched on the saved file.
                UpdateStatus.setUpdating(DownloadService.this, false);
                com.calbelio.app.update.version_update.utils.ApkInstaller.install(DownloadService.this, new File(downInfo.getSavePath()));
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                Toast.makeText(DownloadService.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                UpdateStatus.setUpdating(DownloadService.this, false);
                notification.finish();
                stopSelf();
            }
        });
    }

}
