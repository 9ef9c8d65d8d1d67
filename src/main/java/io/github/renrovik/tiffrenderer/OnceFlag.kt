/*
 * Lets one caller win: trySet returns true only on the first call, atomically.
 */
package io.github.renrovik.tiffrenderer

import java.util.concurrent.atomic.AtomicBoolean

internal class OnceFlag {
    private val flag = AtomicBoolean(false)

    fun trySet(): Boolean {
        return flag.compareAndSet(false, true)
    }
}
