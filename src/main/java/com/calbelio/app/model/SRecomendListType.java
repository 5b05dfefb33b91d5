/*
 * List row model with title, three score strings, isAudit and createDate; its constructor sets
 * viewType to 10.
 */
package com.calbelio.app.model;

public class SRecomendListType extends ListModel {

    public String title;
    public String score;
    public String isAudit;
    public String createDate;
    public String score2;
    public String score3;

    public SRecomendListType() {
        viewType = 10;
    }
}
