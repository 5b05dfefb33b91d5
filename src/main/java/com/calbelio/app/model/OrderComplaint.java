/*
 * Complaint record with content, memo, status and contact strings, each null until set.
 */
package com.calbelio.app.model;

public class OrderComplaint extends BaseModel {

    public String content;
    public String memo;
    public String status;
    public String contact;

}
