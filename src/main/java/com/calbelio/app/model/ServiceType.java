/*
 * Model carrying only a name string.
 */
package com.calbelio.app.model;

public class ServiceType extends BaseModel{

    public String name;
}
