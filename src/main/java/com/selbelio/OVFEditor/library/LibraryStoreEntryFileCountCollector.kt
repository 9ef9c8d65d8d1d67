/*
 * Stores each visited entry's count under its sequence in the shared map; a repeated sequence
 * keeps the last count.
 */
package com.selbelio.OVFEditor.library

/** エントリの保存ファイル数を集計マップに記録する。 */
internal class LibraryStoreEntryFileCountCollector(
    private val presentEntries: MutableMap<Long, Int>
) : suspend (LibraryEntry) -> Unit {
    override suspend fun invoke(entry: LibraryEntry) {
        presentEntries[entry.sequence] = entry.count
    }
}
