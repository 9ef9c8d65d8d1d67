/*
 * Removes the selected entries and returns the revision as it was before. Inside one transaction
 * every visited entry's id is queued in deleting and its entries row dropped; finishAllDeletions
 * runs only after the transaction has ended, then the revision goes up by one, e.g. 7 is returned
 * and 8 left.
 */
package com.selbelio.OVFEditor.library

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * 選択削除。トランザクション内で各エントリを削除予定リスト（deleting）へ入れてから
 * entries から消し、確定後に finishAllDeletions で残りの削除を行う。
 * 戻り値は更新前のリビジョン。
 */
internal class LibraryStoreDeleteSelection(
    private val db: SQLiteDatabase,
    private val store: LibraryStore,
    private val selection: LibrarySelection
) : suspend (CoroutineScope) -> Long {
    override suspend fun invoke(scope: CoroutineScope): Long {
                    db.beginTransaction()
                    try {
                        // insertOrThrow throws on failure; if that escapes,
                        // setTransactionSuccessful is skipped and endTransaction rolls everything
                        // back.
                        store.forEntries(db, selection) { entry ->
                            db.insertOrThrow("deleting", null, ContentValues().apply { put("id", entry.id) })
                            db.delete("entries", "id=?", arrayOf(entry.id))
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                    store.finishAllDeletions(db)
                    val committedRevision = store.revision.value
                    store.revision.value = committedRevision + 1
                    return committedRevision
    }
}
