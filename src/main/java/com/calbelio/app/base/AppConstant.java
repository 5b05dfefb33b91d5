package com.calbelio.app.base;

public class AppConstant {

    /**
     * Server root address, with scheme and no trailing slash.
     */
    public static final String URL_BASE = "http://203.0.113.10";//服务器

    /**
     * The server in use: the "calbelio.server" system property where a run or test sets it, else URL_BASE.
     */
    public static String server() {
        return System.getProperty("calbelio.server", URL_BASE);
    }
}
