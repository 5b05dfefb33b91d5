/*
 * Response that nests itself under comment, with title, score and isAudit strings.
 */
package com.calbelio.app.model;

public class SRecomendCommitTypeResponse extends BaseModel {

    public SRecomendCommitTypeResponse comment;
    public String title;
    public String score;
    public String isAudit;
}
