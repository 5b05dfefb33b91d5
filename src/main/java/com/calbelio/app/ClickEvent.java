package com.calbelio.app;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import me.k.lib.Application;

/**
 * Keeps click logs: one line each (time, a tab, the log as JSON), appended to click.log in the app's
 * files dir.
 */
public class ClickEvent {

    public synchronized void addLog(ClickLog log) throws IOException {
        FileWriter writer = new FileWriter(new File(Application.app.getFilesDir(), "click.log"), true);
        try {
            writer.write(System.currentTimeMillis() + "\t" + JSON.toJSONString(log) + "\n");
        } finally {
            writer.close();
        }
    }
}
