/*
 * For one entry, hands each of its stored files that the selection includes to action together
 * with its resolved path, checking for cancellation before every file.
 */
package com.selbelio.OVFEditor.library

import android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 選択エントリに属する保存ファイルを1つずつ流し、選択されたメンバーのものだけ処理する。
 * ファイルごとにスコープのキャンセルを確認する。
 */
internal class LibraryStoreSelectedFileVisitor(
    private val store: LibraryStore,
    private val db: SQLiteDatabase,
    private val scope: CoroutineScope,
    private val selection: LibrarySelection,
    private val action: suspend (LibraryEntry, LibraryFile, File) -> Unit
) : suspend (LibraryEntry) -> Unit {
    override suspend fun invoke(entry: LibraryEntry) {
            // ensureActive throws once the scope is cancelled, so a large entry stops between
            // files.
            store.filesLocked(db, entry.id).forEach { file ->
                scope.ensureActive()
                // memberIds が null なら全ファイルが対象
                val allowed = selection.memberIds?.contains(file.id) ?: true
                if (allowed) {
                    action(entry, file, store.filePath(file))
                }
            }
    }
}
