/*
 * Opens the SQLite database file vitos.db at schema version 1. The first time the file is created,
 * it builds a Devices table with an autoincrement id, text columns ip, mac, name and version, and
 * integer columns time and state.
 */
package com.melvinix.vitos.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "vitos.db";
    public final static String TABLE_NAME = "Orders";

    public DBHelper(Context context) {
        // Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs,
        // and that method leaves the schema as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE Devices(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "ip VARCHAR(20) ," +
                "mac VARCHAR(20) ," +
                "name VARCHAR(20) ," +
                "version VARCHAR(20) ," +
                "time INTEGER(13) ," +
                "state INTEGER(1)" +
                ")";
        // Runs only when the database file does not yet exist, so installs that already have the
        // file never see changes to this statement.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
