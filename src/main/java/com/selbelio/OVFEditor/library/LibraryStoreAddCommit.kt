/*
 * Completes an import in a fixed order: announce the commit, move the working file onto its
 * destination, set moved to true, insert the manifest, raise the store revision and report full
 * progress. moved changes only after the move returns, so a failed move leaves it as it was.
 */
package com.selbelio.OVFEditor.library

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 取り込み処理で、作業用ファイルを正式な配置先へ移してマニフェストを登録し、
 * 進捗を完了にする場面。移動の前に committing を呼ぶ。
 */
internal class LibraryStoreAddCommit(
    private val committing: suspend () -> Unit,
    private val working: File,
    private val destination: File,
    private val moved: AtomicReference<Boolean?>,
    private val store: LibraryStore,
    private val db: SQLiteDatabase,
    private val manifest: JSONObject?,
    private val progress: suspend (TransferProgress) -> Unit,
    private val sources: List<LibraryImport>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        committing()
        // Without copy options Files.move throws if the destination already exists.
        Files.move(working.toPath(), destination.toPath())
        moved.set(true)
        store.insertManifest(db, manifest!!)
        store.revision.value += 1
        // Reports sources.size of sources.size, e.g. 3 of 3.
        progress(TransferProgress(sources.size.toLong(), sources.size.toLong()))
    }
}
