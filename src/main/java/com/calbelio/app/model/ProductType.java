/*
 * List row model with icon and sub strings; its constructor sets viewType to 7.
 */
package com.calbelio.app.model;

public class ProductType extends ListModel {

    public String icon;
    public String sub;

    public ProductType() {
        viewType = 7;
    }
}
