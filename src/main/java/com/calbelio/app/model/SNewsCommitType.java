/*
 * Image entry holding title and large strings.
 */
package com.calbelio.app.model;

public class SNewsCommitType  extends BaseModel {

    public String title;
    public String large;
}
