/*
 * Density that also tracks one press: lock() takes the mutex and clears both flags, and unlock()
 * marks the press released and frees the mutex.
 */
package unnamed

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.sync.Mutex

class LockedDensity(val delegate: Density) : PressScope, Density by delegate {
    var released = false
    var canceled = false
    val mutex = Mutex(false)

    fun unlock() {
        released = true
        // Mutex.unlock throws when the mutex is not held, so an extra unlock() is skipped here.
        if (mutex.isLocked) {
            mutex.unlock()
        }
    }

    suspend fun lock() {
        mutex.lock()
        released = false
        canceled = false
    }

    suspend fun tryAwaitRelease(): Boolean {
        if (!released && !canceled) {
            // Waits until unlock() releases the mutex.
            mutex.lock()
            // Releasing at once leaves the mutex free for the next lock().
            mutex.unlock()
        }
        return released
    }
}
