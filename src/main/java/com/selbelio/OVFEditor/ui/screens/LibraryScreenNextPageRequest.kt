package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.State
import com.selbelio.OVFEditor.media.LibraryState
import com.selbelio.OVFEditor.media.MediaWorkspace
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pede a próxima página quando o índice recebido chega perto do fim das entradas carregadas.
 */
internal class LibraryScreenNextPageRequest(
    private val model: MediaWorkspace?,
    private val currentState: State<LibraryState>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (
            currentState.value.group == null &&
            value >= currentState.value.entries.size - 6
            && value >= 0
            && currentState.value.error == null
        ) {
            model?.nextPage()
        }
    }

}
