/*
 * SQLite helper for the one table, table_messages; the caller picks the database name and version.
 * onCreate builds the table, and onUpgrade drops and rebuilds it, so raising the version deletes
 * every stored message.
 */
package com.norlafen.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates table_messages, the store of pushed messages read by MessageListDAO.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the local row key while message_id holds the message's own id; is_read defaults
        // to 0, so a row inserted without it counts as unread.
        db.execSQL("create table if not exists table_messages ("
                + "_id integer primary key autoincrement, "
                + "user_id text, "
                + "message_id text, "
                + "content text, "
                + "is_read integer default 0, "
                + "time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first means onCreate really makes a new, empty table.
        db.execSQL("drop table if exists table_messages");
        onCreate(db);
    }
}
