package com.calbelio.app.model;

public class SuccessModel extends BaseModel {

    /**
     * success defaults to false when it is never set.
     */
    public boolean success;
}
