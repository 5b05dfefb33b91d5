package com.calbelio.app.base;

public class AppConstant {

    /**
     * Server root address, with scheme and no trailing slash.
     */
    public static final String URL_BASE = "http://203.0.113.10";//服务器
}
