/*
 * List row model holding a list of MallProduct lists. The constructor keeps the reference it is
 * given and sets viewType to 71.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class ProductWrapper extends ListModel {

    public ArrayList<ArrayList<MallProduct>> productList;

    public ProductWrapper(ArrayList<ArrayList<MallProduct>> productList) {
        viewType = 71;
        this.productList = productList;
    }
}
