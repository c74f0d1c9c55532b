/*
 * Keeps received messages in a local SQLite table and serves them per user and read state. One
 * shared instance holds a writable handle opened through DbOpenHelper on database.db, version 1.
 * After every insert or read-flag update it sends ACTION_MESSAGE_DATA_CHANGED through
 * LocalBroadcastManager, so screens can reload their lists with getMessageList.
 */
package com.norlafen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norlafen.YkApplication;
import com.norlafen.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageListDAO {
    private static final String TABLE_NAME = "table_messages";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_MESSAGE_ID = "message_id";
    private static final String COL_CONTENT = "content";
    private static final String COL_READ = "is_read";
    private static final String COL_TIME = "time";

    public static final String ACTION_MESSAGE_DATA_CHANGED = "message_data_changed";

    private static MessageListDAO instance;

    private SQLiteDatabase db;

    private Context c;

    /**
     * The context is kept for broadcasts; because of the static singleton, the first caller's
     * context is the one kept and later arguments are ignored.
     */
    private MessageListDAO(Context context) {
        c = context;
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context, "database.db", null, 1);
        db = dbOpenHelper.getWritableDatabase();
    }

    public static MessageListDAO getInstance(Context c) {
        if (instance == null) {
            instance = new MessageListDAO(c);
        }
        return instance;
    }

    public List<Message> getMessageList(String userId, boolean read) {
    	List<Message> msgList = null;
        // A null user gives an empty list without touching the database.
        if (userId == null) {
            return new ArrayList<>();
        }
        // The read state is stored as 1 or 0 and bound as the string "1" or "0".
        int isRead = read ? 1 : 0;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + COL_USER_ID + "=? and "
                + COL_READ + "=? order by " + COL_TIME + " desc", new String[] { userId, isRead + "" });
        Log.d("chengjing", "query:" + c.getCount());
        msgList = new ArrayList<>();
        while (c.moveToNext()) {
            Message msg = new Message();
            msg.setMessage(getValue(c, COL_CONTENT));
            msg.setId(getValue(c, COL_MESSAGE_ID));
            // The flag comes from the argument rather than the row, since the query already
            // filtered on it.
            msg.setRead(read);
            msg.setReportTime(getValue(c, COL_TIME));
            msg.setUserid(getValue(c, COL_USER_ID));
            msgList.add(msg);
        }
        c.close();
        return msgList;
    }

    private String getValue(Cursor c, String columnName) {
        return c.getString(c.getColumnIndex(columnName));
    }

    public boolean insertMessage(Message msg) {
    	if (msg != null) {
    		ContentValues values = new ContentValues();
            values.put(COL_CONTENT, msg.getMessage());
            values.put(COL_MESSAGE_ID, msg.getId());
            // New rows always start unread and belong to YkApplication.userId, whatever user id
            // the message itself carries.
            values.put(COL_READ, 0);
            values.put(COL_TIME, msg.getReportTime());
            values.put(COL_USER_ID, YkApplication.userId);
            
            long r = db.insert(TABLE_NAME, null, values);
            // The broadcast goes out even when the insert fails; db.insert returns -1 in that
            // case, which makes this method return false.
            notifyMessageChanged();
            Log.d("chengjing", "insert:" + r);
            if (r != -1) {
            	return true;
            }
    	} 
    	return false;
    }

    private void notifyMessageChanged() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
        Intent it = new Intent(ACTION_MESSAGE_DATA_CHANGED);
        manager.sendBroadcast(it);
    }

    public boolean setRead(String msgId) {
        ContentValues values = new ContentValues();
        values.put(COL_READ, 1);
        // Matches on message id alone, so every row with that id is marked read for any user; true
        // means at least one row changed.
        long r = db.update(TABLE_NAME, values, COL_MESSAGE_ID + "=?", new String[] { msgId });
        notifyMessageChanged();
        return r != 0;
    }
}
