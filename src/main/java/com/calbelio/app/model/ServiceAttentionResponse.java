/*
 * Response model carrying one approvalIds string.
 */
package com.calbelio.app.model;

public class ServiceAttentionResponse  extends BaseModel{

    public String approvalIds;//关注
}
