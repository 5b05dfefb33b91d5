/*
 * Serializable, so it can be put into an Intent or a Bundle. It holds eight string fields (ids,
 * nonce, timestamp, package value, sign type and signature), each null until assigned.
 */
package com.calbelio.app.model;

import java.io.Serializable;

public class PlatformData implements Serializable {


    public String partnerId;
    public String appId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String signType;
    public String paySign;

}
