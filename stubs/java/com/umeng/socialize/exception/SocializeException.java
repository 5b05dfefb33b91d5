// Stand-in for the Umeng social SDK 4.x (exception): not the real SDK.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
