/*
 * Response model that pairs a MemberServiceTrackType under memberservice with a name.
 */
package com.calbelio.app.model;

public class MyOIconCommitTypeResponse  extends BaseModel{
    public MemberServiceTrackType memberservice;
    public String  name;
}
