/*
 * OrmLite row of the search_history table, storing a keyword with its pinyin and an int type, plus
 * the id inherited from DaoModel.
 */
package com.calbelio.app.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory extends DaoModel {

    @DatabaseField(columnName = "keyword")
    public String keyword;

    @DatabaseField(columnName = "pinyin")
    public String pinyin;

    @DatabaseField(columnName = "type")
    public int type;
}
