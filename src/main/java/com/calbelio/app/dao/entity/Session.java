/*
 * OrmLite row of the message_session table. It declares its own generated id instead of extending
 * DaoModel. It keeps per-session counters, display fields and timestamps alongside a link to one
 * Message.
 */
package com.calbelio.app.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message_session")
public class Session implements Serializable {

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "session_id")
    public long sId;

    @DatabaseField(columnName = "unread")
    public long unread;

    @DatabaseField(columnName = "last_view_id")
    public long last_view_id;//最后本地浏览id

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "head")
    public String head;

    /**
     * Only the Message's id is stored in message_id; foreignAutoRefresh loads the full Message
     * whenever a Session is read, and the column may be null.
     */
    @DatabaseField(columnName = "message_id", canBeNull = true,
            foreign = true, foreignAutoRefresh = true)
    public Message message;

    @DatabaseField(columnName = "update_time")
    public long updateTime;

    @DatabaseField(columnName = "user_id")
    public long uId;
}
