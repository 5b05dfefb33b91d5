/*
 * Serializable holder for one public token string.
 */
package me.k.lib.util;

import java.io.Serializable;

public class DeviceToken implements Serializable {

    //设备ID
    public String token;

}
