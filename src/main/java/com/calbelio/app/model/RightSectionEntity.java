/*
 * Plain bean for one section, holding a name, a sort string, an item count and the list of
 * leftEntity items it shows, all reached through getters and setters.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class RightSectionEntity {

    /**
     * Null until setRightDatas is called. The setter keeps the caller's list object, so later
     * changes to that list show up here.
     */
    private ArrayList<leftEntity> rightDatas;

    private String sort;
    private String rightsectionname;
    /**
     * Set separately from rightDatas; replacing the list does not change this count.
     */
    private int item_num;

    public int getItem_num() {
        return item_num;
    }

    public ArrayList<leftEntity> getRightDatas() {
        return rightDatas;
    }

    public String getRightsectionname() {
        return rightsectionname;
    }

    public String getSort() {
        return sort;
    }

    public void setItem_num(int item_num) {
        this.item_num = item_num;
    }

    public void setRightDatas(ArrayList<leftEntity> rightDatas) {
        this.rightDatas = rightDatas;
    }

    public void setRightsectionname(String rightsectionname) {
        this.rightsectionname = rightsectionname;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
