/*
 * List row holding MemberServiceType entries and a parent id; viewType 19.
 */
package com.calbelio.app.model;

import java.util.List;

public class ServiceTypeGrid extends ListModel {

    public List<MemberServiceType> typelist;
    public long parentid;
    public ServiceTypeGrid() {
        viewType = 19;
    }
}
