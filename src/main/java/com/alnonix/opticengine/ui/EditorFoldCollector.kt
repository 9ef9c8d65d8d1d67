package com.alnonix.opticengine.ui

import androidx.compose.runtime.z
import androidx.compose.ui.unit.h
import androidx.window.layout.e

import kotlinx.coroutines.flow.b

private class EditorFoldCollector<T>(
    private val produceState: z<List<EditorFold>>,
) : b<e> {
    override suspend fun emit(value: e) {
        produceState.setValue(
            value.a().filterIsInstance<androidx.window.layout.b>().filter { f ->
                f.a() || f.b() == androidx.window.layout.b.a.c
            }.map { f ->
                val b = f.bounds
                EditorFold(
                    bounds = h(
                        b.left,
                        b.top,
                        b.right,
                        b.bottom,
                    ),
                    vertical = f.c() == androidx.window.layout.b.b_2.b,
                )
            },
        )
    }
}
