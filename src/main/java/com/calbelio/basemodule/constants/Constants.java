/*
 * Shared constants: two static integer codes, which are not final, and enums naming connection
 * modes and volume categories.
 */
package com.calbelio.basemodule.constants;

/**
 * <pre>
 *     @desc  : 常量信息
 * </pre>
 */
public class Constants {

    public static int firstCode = 0x00000525;

    public static int secondCode = 0x0000A4A5;

    public enum MODE {
        NONE,
        CARPLAY,
        ANDROIDAUTO,
        CARLIFE
    }

    public enum CARPLAY_VOLUME {
        NONE,
        MEDIA,
        PHONE,
        SIRI,
        RINGTONE,
        ALT
    }
}
