/*
 * Response holding commentList, which starts as an empty list rather than null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class SRecomendListTypeResponse extends BaseModel {

    public ArrayList<SRecomendListType> commentList = new ArrayList<SRecomendListType>();

}
