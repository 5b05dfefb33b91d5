/*
 * List row model with an img string; its constructor sets viewType to 8.
 */
package com.calbelio.app.model;

public class ProductShop extends ListModel {

    public String img;

    public ProductShop() {
        viewType = 8;
    }
}
