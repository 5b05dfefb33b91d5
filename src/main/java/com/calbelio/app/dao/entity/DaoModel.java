/*
 * Base OrmLite entity that gives subclasses a database-generated long id.
 */
package com.calbelio.app.dao.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class DaoModel implements Serializable {
    @DatabaseField(generatedId = true)
    public long id;
}
