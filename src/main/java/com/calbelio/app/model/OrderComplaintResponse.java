/*
 * Response that wraps one OrderComplaint together with a success flag.
 */
package com.calbelio.app.model;

public class OrderComplaintResponse extends BaseModel {

    public OrderComplaint complaint;
    public boolean success;

}
