/*
 * Response with a nested ServiceAttentionResponse, plus data, ret, code and msg strings.
 */
package com.calbelio.app.model;

public class ServiceUpDownTypeResponse  extends BaseModel{
    public ServiceAttentionResponse memberservice;
    public String data;
    public String ret;
    public String code;
    public String msg;
}
