/*
 * Response model that nests itself under member and lists serviceTypes, which starts as an empty
 * list rather than null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class OfferServiceResponse extends BaseModel {

    public OfferServiceResponse member;

    public ArrayList<OfferServiceResponse> serviceTypes = new ArrayList<OfferServiceResponse>();
}
