/*
 * Response model carrying a single MemberServiceTrackType under memberservice.
 */
package com.calbelio.app.model;

public class OfferServiceTypeResponse extends BaseModel {

    public MemberServiceTrackType memberservice;
}
