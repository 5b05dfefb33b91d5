/*
 * List row model with title, address, up and down number strings, hitsCount and two ImageView
 * references. Its constructor sets viewType to 10, the same value SRecomendListType uses.
 */
package com.calbelio.app.model;

import android.widget.ImageView;

public class ServerTrack extends ListModel {

    public String server_list_item_title;
    public String server_list_item_address;
    public ImageView icon_default;
    public ImageView icon_call;
    public String server_list_up_number;
    public String server_list_down_number;
    public int hitsCount;

    public ServerTrack() {
        viewType = 10;
    }
}
