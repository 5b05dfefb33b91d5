/*
 * Turns a click event name and its parameters into a ClickLog and hands it to one shared, lazily
 * created ClickEvent through addLog. Both e overloads end in saveFile, which prints and swallows
 * exceptions, so failures there don't reach the caller.
 */
package com.calbelio.app;

import java.util.HashMap;

public final class ClickLog implements Comparable<ClickLog>{

	/**
	 * Created on the first logged event and reused for every later one.
	 */
	private static ClickEvent clickEvent = null;

	/**
	 * 记录点击事件
	 * 
	 * @param name   事件名称
	 * @param pKeys  事件参数名 
	 * @param pValues  事件参数值
	 */
	public static void e(String name, String[] pKeys, String[] pValues) {
		HashMap<String, String> params = new HashMap<>();
		// Pairs are copied only when both arrays are non-null, non-empty and equal in length;
		// otherwise the event is still logged with an empty map. For example, keys {a,b} with
		// values {1} give {}, and a repeated key keeps its last value.
		if (pKeys != null && pKeys.length > 0 && pValues != null
				&& pKeys.length == pValues.length) {
			for (int i = 0; i < pKeys.length; i++) {
				params.put(pKeys[i], pValues[i]);
			}
		}
		ClickLog log = new ClickLog(name, params);
		saveFile(log);
	}
	
	/**
	 * 记录点击事件
	 * 
	 * @param name   事件名称
     * @param params  事件参数
	 */
	public static void e(String name, HashMap<String, String> params) {
		ClickLog log = new ClickLog(name, params);
		saveFile(log);
	}

	private static void saveFile(ClickLog log) {
		try {
			if (clickEvent == null) {
				clickEvent = new ClickEvent();
			}
			if (clickEvent != null) {
				clickEvent.addLog(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public ClickLog(String name, HashMap<String, String> params){
        this.name = name;
        this.params = params;
    }
    public String name;
    public HashMap<String, String> params;

    @Override
    public int compareTo(ClickLog another) {
        return 0;
    }
}
