/*
 * Holds the two external-storage folders used for images, removes either folder with its contents,
 * and URL-encodes text as UTF-8.
 */
package com.calbelio.app.mymodel;

import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;

public class MyFileUtils {

    /**
     * Where picked images are saved as .jpg, and where camera shots go.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";
    public static String CaptureSDPATH = Environment.getExternalStorageDirectory() + "/myimage/";

    public static void deleteDir() {
        delete(new File(SDPATH));
    }

    public static void deleteCDir() {
        delete(new File(CaptureSDPATH));
    }

    /**
     * Children go first because File.delete removes only empty folders; listFiles returns null
     * when the path is missing or not a folder.
     */
    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    delete(f);
                else
                    f.delete();
            }
        }
        dir.delete();
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // Falls back to the input; for example, null in gives null out.
            return s;
        }
    }
}
