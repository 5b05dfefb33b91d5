/*
 * Response model carrying a single code string.
 */
package com.calbelio.app.model;

public class RegCodeResponse extends BaseModel{

    public String code;

}
