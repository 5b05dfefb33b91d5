/*
 * List row with no fields; its constructor only sets viewType to 18.
 */
package com.calbelio.app.model;

public class ServiceTypeLabel extends ListModel {

    public ServiceTypeLabel() {
        viewType = 18;
    }
}
