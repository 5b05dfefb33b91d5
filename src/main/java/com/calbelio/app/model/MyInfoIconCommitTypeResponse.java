/*
 * Response model that nests itself under member and carries name and username.
 */
package com.calbelio.app.model;

public class MyInfoIconCommitTypeResponse  extends BaseModel{
    public MyInfoIconCommitTypeResponse member;
    public String name;
    public String username;
}
