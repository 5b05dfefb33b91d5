/*
 * Moment entry with content, large and createDate strings, plus nested productImages that starts
 * as an empty list.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class ServiceNewsType  extends BaseModel{

    public String content;
    public String large;
    public String createDate;
    public ArrayList<ServiceNewsType> productImages = new ArrayList<ServiceNewsType>();
}
