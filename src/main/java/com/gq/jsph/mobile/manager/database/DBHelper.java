/*
 * Opens and versions the app's SQLite file jsphhospital.db and defines the update-prompt table and
 * column names that DBAdapter imports statically. onCreate assembles and runs the CREATE TABLE
 * statement. onUpgrade, which runs when the stored version is below VERSION_NUM, only deletes rows
 * and leaves the schema unchanged.
 */
package com.gq.jsph.mobile.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 描述:数据库操作帮助类
 */
public class DBHelper extends SQLiteOpenHelper{

    private static final String TAG = "DBOpenHelper";
    private static final String DB_NAME = "jsphhospital.db";
    /**
     * Raising this runs onUpgrade on existing installs; that clears UPDATE_FLAG but adds no new
     * columns.
     */
    private static final int VERSION_NUM = 2;
    
    // 升级提示对应的表
    public static final String TABLE_UPDATE_FLAG = "UPDATE_FLAG";
    public static final String FIELD_ID = "_ID";
    public static final String FIELD_FORCE = "IS_FORCE";
    public static final String FIELD_URL = "DOWNLOAD_URL";
    public static final String FIELD_VERSION = "VERSION_CODE";
    public static final String FIELD_DESC = "UPDATE_DESC";
    
    /**
     * The fixed _ID of the single row that DBAdapter replaces and reads.
     */
    public static final int VALUE_ID = 1;
    
    public DBHelper(Context context) 
    {
        super(context, DB_NAME, null, VERSION_NUM);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sBuilder.append(TABLE_UPDATE_FLAG);
        sBuilder.append(" ( ");
        sBuilder.append(FIELD_ID);
        // 主键自递增，只能是integer类型
        sBuilder.append(" INTEGER PRIMARY KEY UNIQUE, ");
        sBuilder.append(FIELD_FORCE);
        sBuilder.append(" VARCHAR(10), ");
        sBuilder.append(FIELD_URL);
        sBuilder.append(" VARCHAR(255), ");
        sBuilder.append(FIELD_VERSION);
        sBuilder.append(" VARCHAR(20), ");
        sBuilder.append(FIELD_DESC);
        sBuilder.append(" VARCHAR(255) ");
        sBuilder.append(" );");
        // 执行创建表操作
        db.execSQL(sBuilder.toString());
        Log.i(TAG, "DB onCreate! sql: " + sBuilder.toString());
    }

    /**
     * Deleting with a null where clause removes all rows; the table keeps its old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 清空升级提示表中的数据
        db.delete(TABLE_UPDATE_FLAG, null,null);
        Log.i(TAG, "DB onUpgrade! sql: " + "DELETE FROM TABLE");
    }
}
