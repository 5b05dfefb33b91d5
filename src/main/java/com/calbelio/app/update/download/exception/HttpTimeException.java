/*
 * Unchecked exception whose message is either passed in directly or picked from a numeric result
 * code, so callers need not declare it.
 */
package com.calbelio.app.update.download.exception;

public class HttpTimeException extends RuntimeException{

    public static final int NO_DATA = 0x2;

    public HttpTimeException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only NO_DATA has its own text; every other code, including zero, gets the generic message.
     */
    private static String getApiExceptionMessage(int code){
        String message;
        switch(code){
            case NO_DATA:
                message = "无数据";
                break;

            default:
                message = "error";
        }

        return message;
    }
}
