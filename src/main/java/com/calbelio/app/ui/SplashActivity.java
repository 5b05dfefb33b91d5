/*
 * Splash screen that clears the app's temp directory, then compares the installed versionCode with
 * the one stored in the "Launch" preferences. When the installed one is higher, it copies the
 * bundled asset caches into the cache directory before anything else reads them. After a 100 ms
 * delay it opens the guide screen on a version increase, or the main screen otherwise. It then
 * stores the installed versionCode, so the guide shows once per upgrade, and finishes itself.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Cache;
import com.calbelio.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.k.lib.net.VolleyClient;
import me.k.lib.util.FileUtils;
import me.k.lib.util.LogUtils;
import me.k.lib.util.PackageUtils;

public class SplashActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //清空临时目录
        File tempDir = FileUtils.getFileDir( getApplicationContext(),"temp");
        if(tempDir!=null) {
            FileUtils.delAllFile(tempDir.getAbsolutePath());
        }

        PackageManager packageManager = getPackageManager();
        // Stays 0 if the package lookup fails; the stored default is also 0, so that case never
        // counts as an upgrade and goes straight to the main screen.
        int appVersionCode=0;


        //拿到当前app versionCode
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        //拿到旧app versionCode
        SharedPreferences share = getSharedPreferences("Launch", 0);
        // The stored code is only written inside the delayed runnable, so this read and the one
        // there see the same value and both upgrade checks agree.
        int versionCode=share.getInt("versionCode",0);

        //版本升级 拷贝assets到/data/data/pacnkage/cache
        if(appVersionCode>versionCode){
          copyAsset();
          updateVersion(PackageUtils.getVersionCode(getApplicationContext()));
        }

        final int finalAppVersionCode = appVersionCode;
        new Handler().postDelayed(new Runnable()
        {


            public void run()
            {
                SharedPreferences share = getSharedPreferences("Launch", 0);
                int versionCode=share.getInt("versionCode",0);

                // Example: installed 12 and stored 11 opens the guide; on the next launch the
                // stored value is 12, so the main screen opens.
                if(finalAppVersionCode > versionCode)
                {
                    Intent i = new Intent(SplashActivity.this, GuideActivity_.class);
                    startActivity(i);

                }else{
                    Intent i = new Intent(SplashActivity.this, MainActivity_.class);
                    startActivity(i);

                }
                //更新版本号
                share.edit().putInt("versionCode", finalAppVersionCode).commit();
                SplashActivity.this.finish();
            }

        }, 100);

    }

    /**
     * For each of the two asset folders, copies every listed entry to the cache directory under
     * the same relative path in 7 KB chunks, then re-initializes the Volley disk cache so it
     * indexes the copied files. An IOException ends copying for the current folder, but the next
     * folder is still tried.
     */
    private void copyAsset(){
        AssetManager assetManager = getAssets();
        String[] copyDirs={"volley","image_manager_disk_cache"};

        for(String dir : copyDirs) {
            try {
                String[] pathes = assetManager.list(dir);
                if(pathes!=null&&pathes.length>0){

                    for(String path:pathes){
                        LogUtils.d(" dd" + path);
                        InputStream is = assetManager.open(dir+"/" + path);
                        try {
                            File destinationFile = new File( getCacheDir(), dir + "/" + path);
                            destinationFile.getParentFile().mkdirs();

                            FileOutputStream fos = new FileOutputStream(destinationFile);
                            try {
                                int count = 0;
                                byte[] buffer = new byte[1024 * 7];
                                while ((count = is.read(buffer)) > 0) {
                                    fos.write(buffer, 0, count);
                                }
                            } finally {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Cache cache = VolleyClient.getCache();
        if(cache!=null) {
            cache.initialize();
        }

    }


    /**
     * 升级后做特别处理
     * @param versionCode
     */
    private void updateVersion(int versionCode){

    }

}
