package me.k.lib.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The named dir under the app's external files dir, else under its internal files dir;
     * created if missing.
     */
    public static File getFileDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes everything inside the dir at path; the dir itself stays.
     */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                delAllFile(f.getAbsolutePath());
            f.delete();
        }
    }
}
