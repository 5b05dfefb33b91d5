/*
 * Opens the SQLite file calbelio.db through OrmLite at schema version 1. On first creation it
 * builds the session, message and search-history tables from their annotated entity classes.
 */
package com.calbelio.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.SearchHistory;
import com.calbelio.app.dao.entity.Session;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local store of messages, sessions and search history.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "calbelio.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs once, when the database file does not yet exist; a SQLException is rethrown
            // unchecked, so a failed table creation aborts opening.
            TableUtils.createTable(connectionSource, Session.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty: raising DATABASE_VERSION calls this and leaves the existing tables exactly as they
     * are, so any schema change needs its own steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
