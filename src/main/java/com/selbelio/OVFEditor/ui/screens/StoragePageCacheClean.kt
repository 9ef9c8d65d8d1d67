package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.MutableState
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.CacheReport

/** Deletes the temporary cache and keeps the report of what was removed. */
internal class StoragePageCacheClean(
    private val storage: AppStorage,
    private val cleanedState: MutableState<CacheReport?>,
    private val deletedState: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        cleanedState.value = storage.temporary(true)
        deletedState.value = false
    }
}
