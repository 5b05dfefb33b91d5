/*
 * Pagination metadata: size, page number, counts and totals, all held as long, plus first-page and
 * last-page flags.
 */
package com.calbelio.app.model;

public class PageModel extends BaseModel {
    public long size;
    public long number;
    public long totalPages;
    public long numberOfElements;
    public long totalElements;
    public boolean lastPage;
    public boolean firstPage;
}
