/*
 * List row with name and icon that uses the same viewType, 9, as ServerHead.
 */
package com.calbelio.app.model;

public class ServerHeadGrid extends ListModel {

    public String name;
    public String icon;

    public ServerHeadGrid() {
        viewType = 9;
    }
}
