/*
 * Response that nests itself under membermoment, with content, createDate and productImages;
 * productImages starts empty rather than null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class SNewsCommitTypeResponse  extends BaseModel{

    public String content;
    public SNewsCommitTypeResponse membermoment;
    public String createDate;
    public ArrayList<SNewsCommitType> productImages = new ArrayList<SNewsCommitType>();

}
