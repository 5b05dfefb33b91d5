/*
 * List row model holding one layout string; its constructor sets viewType to 9.
 */
package com.calbelio.app.model;

public class ServerHead extends ListModel {

    public String server_list_grid_layout;

    public ServerHead() {
        viewType = 9;
    }
}
