/*
 * Opens the SQLite file by the given name and creates table gaokao (id, dc, hy, hui) when the file
 * is first created.
 */
package com.brinovio.gkdcggg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyOpenHelper extends SQLiteOpenHelper {
    String sql="create table if not exists gaokao(id int primary key,dc varchar,hy varchar,hui int)";
    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
