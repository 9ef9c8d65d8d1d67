/*
 * Opens library.sqlite at schema version 2 for LibraryStore. A new database gets three tables:
 * entries, media rows that belong to an entry, and deleting, which lists entry ids. Upgrading from
 * version 1 relabels stored GIF photos whose frames carry a delay as videos, using the store to
 * find and read each file. Any other upgrade, and every downgrade, fails with UNAVAILABLE.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alnonix.fetchengine.MediaKind
import kotlin.io.use

class LibraryDatabaseHelper internal constructor(
    name: String,
    private val store: LibraryStore,
    context: Context,
    handler: DatabaseErrorHandler
) : SQLiteOpenHelper(context, name, null, 2, handler) {
    /**
     * Foreign keys must be on for a media row's ON DELETE CASCADE to remove it together with its
     * entry row.
     */
    override fun onConfigure(db: SQLiteDatabase) = db.setForeignKeyConstraintsEnabled(true)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE entries(" +
                "seq INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT NOT NULL UNIQUE," +
                "title TEXT NOT NULL," +
                "created INTEGER NOT NULL," +
                "count INTEGER NOT NULL," +
                "bytes INTEGER NOT NULL" +
                ")"
        )
        db.execSQL(
            "CREATE TABLE media(" +
                "id TEXT PRIMARY KEY," +
                "entry TEXT NOT NULL REFERENCES entries(id) ON DELETE CASCADE," +
                "position INTEGER NOT NULL," +
                "kind TEXT NOT NULL," +
                "extension TEXT NOT NULL," +
                "mime TEXT NOT NULL," +
                "bytes INTEGER NOT NULL," +
                "UNIQUE(entry,position)" +
                ")"
        )
        // Holds ids of entries whose folders still need removing; LibraryStore.finishAllDeletions
        // clears a row once its folder is gone.
        db.execSQL("CREATE TABLE deleting(id TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // This exception is not an SQLException, so it passes through LibraryStore.locked
        // unchanged.
        if (oldVersion != 1 || newVersion != 2) throw LibraryException(LibraryFailure.UNAVAILABLE)
        db.rawQuery(
            "SELECT entry,id,position,kind,extension,mime,bytes " +
                "FROM media WHERE mime='image/gif' ORDER BY id",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val file = LibraryFile(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    MediaKind.valueOf(cursor.getString(3)),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getLong(6)
                )
                // Rows whose file path cannot be resolved are skipped.
                val blob = try {
                    store.filePath(file)
                } catch (_: LibraryException) {
                    continue
                }
                // Only rows still marked PHOTO whose file on disk has exactly the recorded size
                // are examined; others keep their kind.
                if (file.kind != MediaKind.PHOTO || blob.length() != file.bytes) continue
                // This is the same timed-GIF test add uses when it classifies new GIFs.
                if (store.isTimedGif(blob)) {
                    db.execSQL("UPDATE media SET kind='VIDEO' WHERE id=?", arrayOf(file.id))
                }
            }
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        throw LibraryException(LibraryFailure.UNAVAILABLE)
    }
}
