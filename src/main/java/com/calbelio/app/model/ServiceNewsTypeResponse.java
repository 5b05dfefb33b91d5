/*
 * Response holding the membermoment list of ServiceNewsType, which starts empty.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class ServiceNewsTypeResponse extends BaseModel {

    public ArrayList<ServiceNewsType> membermoment = new ArrayList<ServiceNewsType>();
}
