/*
 * Response holding a MemberServiceType list, which starts empty rather than null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class ServiceResponse extends BaseModel {

    public ArrayList<MemberServiceType> memberservicetype = new ArrayList<MemberServiceType>();
}
