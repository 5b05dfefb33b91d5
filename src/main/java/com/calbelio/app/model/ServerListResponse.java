/*
 * Response holding a list of ServerListEntity, null until assigned.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class ServerListResponse extends BaseModel {

    public ArrayList<ServerListEntity> memberservicetype;
}
