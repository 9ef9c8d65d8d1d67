/*
 * Gives access to readable and writable SQLiteDatabase handles, as AppLoggerDBOpenHelper
 * implements.
 */
package com.bytedance.applog.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

    /**
     * 获取可写数据库
     */
    SQLiteDatabase getWritableDatabase();

    /**
     * 获取可读数据库
     */
    SQLiteDatabase getReadableDatabase();

}
