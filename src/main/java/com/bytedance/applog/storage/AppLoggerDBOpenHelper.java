/*
 * Provides the SQLite database for log records on top of BaseDbOpenHelper. The constructor fixes
 * the database name and the encryption flag from the LoadThrottle, and takes the table map from
 * DatabaseConfig. The base class's callbacks then create the base tables, create every registered
 * table, and migrate older schemas. Readable and writable handles both come from getOpenHelper().
 */
package com.bytedance.applog.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.applog.LogRecord;
import com.bytedance.applog.config.LoadThrottle;
import com.bytedance.sdk.component.db.BaseDbOpenHelper;

import java.util.concurrent.ConcurrentHashMap;

public class AppLoggerDBOpenHelper extends BaseDbOpenHelper implements DatabaseProvider {

    private final Context context;
    private final String databaseName;
    private final boolean encrypted;
    /**
     * Maps each registered record class to its table entry; table creation and the version-2
     * migration both iterate over it.
     */
    private final ConcurrentHashMap<Class<? extends LogRecord>, TableEntry<? extends LogRecord>> tables;

    public AppLoggerDBOpenHelper(Context context, DatabaseConfig config, LoadThrottle suffix) {
        super(context);
        this.context = context;
        this.databaseName = StorageSchema.buildDatabaseName(suffix.getDatabaseTag());
        this.encrypted = suffix.isEncrypted();
        this.tables = config.getTables();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getOpenHelper().getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getOpenHelper().getReadableDatabase();
    }

    @Override
    protected String getTag() {
        return "AppLoggerDBOpenHelperV2";
    }

    @Override
    protected String getDatabaseName() {
        return databaseName;
    }

    @Override
    protected String getEncryptedDatabaseName() {
        // Encrypted and plain modes share one file name, so only isEncrypted tells them apart.
        return databaseName;
    }

    @Override
    protected boolean isEncrypted() {
        return encrypted;
    }

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        StorageSchema.createBaseTables(db);
    }

    @Override
    protected void onPrepareTables(SQLiteDatabase db) {
        StorageSchema.createTables(db, tables);
    }

    @Override
    protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only schemas older than version 2 get the column. For example, going from 1 to 2 runs
        // the ALTER once per table, while a schema already at 2 skips it.
        if (oldVersion < 2) addCypherColumn(db);
    }

    // Version 2 adds the cypher_type column to every registered table
    private void addCypherColumn(SQLiteDatabase db) {
        for (TableEntry<? extends LogRecord> entry : tables.values()) {
            db.execSQL("ALTER TABLE " + entry.getTableName() + " ADD COLUMN cypher_type INTEGER DEFAULT 0;");
        }
    }

    @Override
    protected int getDatabaseVersion() {
        return 2;
    }

}
