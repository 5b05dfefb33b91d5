// Stand-in for the Umeng social SDK 4.x (status codes of a finished share): not the real SDK.
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
}
