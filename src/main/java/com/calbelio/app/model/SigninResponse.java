package com.calbelio.app.model;

public class SigninResponse extends BaseModel {
    /**
     * data is a plain string, null until assigned.
     */
    public String data;
}
