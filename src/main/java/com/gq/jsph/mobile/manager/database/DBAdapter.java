/*
 * Wraps a SQLiteDatabase for the UPDATE_FLAG table defined in DBHelper, which holds the
 * update-prompt data: force flag, download URL, version code and description. open must be called
 * before any other method because it creates the helper and sets sqliteDatabase, and close
 * releases it. replaceData writes the row whose _ID is VALUE_ID, and both fetch methods read only
 * that row, so the table serves as a one-record store. insertData leaves the id to SQLite, and
 * deleteData and updateData act on every row.
 */
package com.gq.jsph.mobile.manager.database;

import static com.gq.jsph.mobile.manager.database.DBHelper.FIELD_DESC;
import static com.gq.jsph.mobile.manager.database.DBHelper.FIELD_FORCE;
import static com.gq.jsph.mobile.manager.database.DBHelper.FIELD_ID;
import static com.gq.jsph.mobile.manager.database.DBHelper.FIELD_URL;
import static com.gq.jsph.mobile.manager.database.DBHelper.FIELD_VERSION;
import static com.gq.jsph.mobile.manager.database.DBHelper.TABLE_UPDATE_FLAG;
import static com.gq.jsph.mobile.manager.database.DBHelper.VALUE_ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 *描述:数据库使用类
 */
public class DBAdapter {
    private DBHelper dbHelper;
    private SQLiteDatabase sqliteDatabase;
    private Context context;

    public DBAdapter(Context context)
    {
        this.context = context;
    }
    
    /**
     * If getWritableDatabase throws, a read-only connection is used instead, and then the insert,
     * update, replace and delete methods cannot succeed.
     */
    public void open()
    {
        dbHelper = new DBHelper(context);
        try
        {
            sqliteDatabase = dbHelper.getWritableDatabase();
        } catch (Exception e)
        {
            sqliteDatabase = dbHelper.getReadableDatabase();
        }
    }

    public void close()
    {
        sqliteDatabase.close();
    }
    
    public long insertData(String force, String url, String versionCode, String desc)
    {
        ContentValues values = new ContentValues();
        values.put(FIELD_FORCE, force);
        values.put(FIELD_URL, url);
        values.put(FIELD_VERSION, versionCode);
        values.put(FIELD_DESC, desc);
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        return sqliteDatabase.insert(TABLE_UPDATE_FLAG, null, values);
    }
    
    public boolean deleteData()
    {
        // The condition matches every row, so the table is emptied; the result is true only if at
        // least one row was removed.
        String where = " 1 = 1";
        return sqliteDatabase.delete(TABLE_UPDATE_FLAG, where, null) > 0;
    }
    
    public boolean updateData(String force)
    {
        // Sets IS_FORCE on every row, not just the VALUE_ID row; on an empty table the result is
        // false.
        String where = "1 = 1";
        ContentValues values = new ContentValues();
        values.put(FIELD_FORCE, force);
        return sqliteDatabase.update(TABLE_UPDATE_FLAG, values, where, null) > 0;
    }
    
    public Cursor fetchAllData()
    {
        // Builds the clause "_ID=1", which selects only the row that replaceData writes.
        String where = FIELD_ID + "=" + VALUE_ID;
        String[] columns = new String[] { FIELD_FORCE, FIELD_URL, FIELD_VERSION, FIELD_DESC };
        Cursor cursor = sqliteDatabase.query(TABLE_UPDATE_FLAG, columns, where, null, null, null, null);
        
        if(cursor != null)
        {
            // The cursor is left on its first row; on an empty result moveToFirst returns false
            // and the cursor has no current row, so callers must check before reading and must
            // close the cursor.
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    public Cursor fetchData(String column) throws SQLException {
        String[] columns = new String[]{column};
        String where = FIELD_ID + "=" + VALUE_ID;
        // A DISTINCT query over one caller-named column of the VALUE_ID row; the column name goes
        // into the SQL as given.
        Cursor cursor = sqliteDatabase.query(true, TABLE_UPDATE_FLAG, columns, where, null, null, null, null, null);

        if(cursor!= null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * replace performs INSERT OR REPLACE on _ID = VALUE_ID, so repeated calls keep a single row
     * instead of adding one; it returns the row id, or -1 on error.
     */
    public long replaceData(String force, String url, String versionCode, String desc)
    {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, VALUE_ID);
        values.put(FIELD_FORCE, force);
        values.put(FIELD_URL, url);
        values.put(FIELD_VERSION, versionCode);
        values.put(FIELD_DESC, desc);
        return sqliteDatabase.replace(TABLE_UPDATE_FLAG, null, values);
    }
}
