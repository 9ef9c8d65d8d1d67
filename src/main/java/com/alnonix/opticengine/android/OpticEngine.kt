package com.alnonix.opticengine.android

import android.graphics.Matrix
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

// Runs block on the dispatcher; if the result is produced but never handed back, it is closed.
internal suspend fun <T : Closeable> ownedResult(
    dispatcher: CoroutineDispatcher,
    block: suspend () -> T
): T {
    var pending: T? = null
    try {
        return withContext(dispatcher) {
            block().also { pending = it }
        }.also { pending = null }
    } catch (error: Throwable) {
        pending?.close()
        throw error
    }
}

fun photoMatrix(
    geometry: TransformGeometry,
    bitmapWidth: Int,
    bitmapHeight: Int,
    output: PixelSize = geometry.output
): Matrix = Matrix().apply {
    setValues(geometry.matrix())
    preScale(
        geometry.source.width.toFloat() / bitmapWidth,
        geometry.source.height.toFloat() / bitmapHeight
    )
    postScale(
        output.width.toFloat() / geometry.output.width,
        output.height.toFloat() / geometry.output.height
    )
}
