package com.alnonix.fetchengine.android

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import java.nio.ByteBuffer

/**
 * Reutiliza um buffer entre amostras, dobrando sua capacidade quando necessário, e valida o tamanho pedido antes de prepará-lo.
 */
internal class SampleBuffer {
    private var buffer = ByteBuffer.allocate(64 * 1024)
    fun prepare(size: Long, overflow: FetchErrorCode = FetchErrorCode.INVALID_MEDIA): ByteBuffer {
        if (size <= 0) throw FetchException(FetchErrorCode.INVALID_MEDIA)
        if (size > 16L * 1024 * 1024) throw FetchException(overflow)
        // Doubles from the current capacity: 64 KiB asked for 100,000 bytes becomes 128 KiB, and
        // the 16 MiB cap keeps the shift from overflowing.
        if (size > buffer.capacity()) { var newSize = buffer.capacity(); while (newSize < size) newSize = newSize shl 1; buffer = ByteBuffer.allocate(newSize) }
        buffer.clear(); return buffer
    }
}
