/*
 * Coroutine block that locks the density and clears its press flags.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

fun LockedDensity.lockOnce(): suspend CoroutineScope.() -> Unit = {
    lock()
}
