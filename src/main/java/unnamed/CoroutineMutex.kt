/*
 * Holds one owner slot: tryLock puts a marker into an empty slot, lock suspends and swaps that
 * marker for its continuation, and unlock empties the slot without resuming anything.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Slot that can park a single suspended caller.
 */
class CoroutineMutex : AbstractMutex() {
    val owner = AtomicReference<Any?>(null)

    override fun tryLock(owner: LockOwnerBase): Boolean {
        owner as LockOwner
        val state = this.owner
        if (state.get() != null) return false
        state.set(kotlinx.coroutines.flow.i.a)
        return true
    }

    override fun unlock(owner: LockOwnerBase): Array<Continuation<Unit>?> {
        owner as LockOwner
        this.owner.set(null)
        return EmptyArrays.EMPTY_CONTINUATIONS
    }

    suspend fun lock() {
        // If the slot does not hold the marker set by tryLock, the swap fails and the caller is
        // resumed at once instead of being parked.
        suspendCancellableCoroutine<Unit> { continuation ->
            if (!owner.compareAndSet(kotlinx.coroutines.flow.i.a, continuation)) {
                continuation.resume(Unit)
            }
        }
    }
}
