/*
 * Ends an in-progress press as a coroutine: if pressedState holds a press, it builds a release
 * event when isPressed is true or a cancel event otherwise, emits it to the interaction source if
 * there is one, and then clears the stored press. create and invoke build a fresh instance and
 * start it, and invokeSuspend serves as both the first run and the resume point, with the resumed
 * flag choosing which.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class PressInteractionEmitter(
    val pressedState: MutableState<PressEvent?>,
    val isPressed: Boolean,
    val interactionSource: MutableInteractionSource?,
    completion: Continuation<Unit>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * These are copies kept across the emit suspension, and only savedState is used again on
     * resume.
     */
    var savedState: MutableState<PressEvent?>? = null
    var press: Any? = null
    var interaction: Any? = null
    var resumed: Boolean = false

    /**
     * Copies the captured values into a new instance bound to completion; the scope argument is
     * ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PressInteractionEmitter(pressedState, isPressed, interactionSource, completion as Continuation<Unit>?)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as PressInteractionEmitter).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        if (resumed) {
            // Resumed after the emit suspended: clear the pressed state.
            return (if (this.resumed) {
                val spilledInteraction = this.interaction
                val spilledPress = this.press
                val state = this.savedState
                result.throwOnFailure()
                state!!.value = null
                Unit
            } else {
                ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                null
            } ?: return null)
        }
        result.throwOnFailure()
        val state = this.pressedState
        val currentPress = state.value
        // With no stored press there is nothing to end, so nothing is emitted and the state stays
        // unchanged.
        if (currentPress != null) {
            val interaction: InteractionEvent = if (this.isPressed) {
                PressReleaseEvent(currentPress)
            } else {
                PressCancelEvent(currentPress)
            }
            val interactionSource = this.interactionSource
            if (interactionSource != null) {
                this.savedState = state
                this.press = kotlin.coroutines.jvm.internal.g.a(currentPress)
                this.interaction = kotlin.coroutines.jvm.internal.g.a(interaction)
                // Set before emit so that, if emit suspends, the next invokeSuspend takes the
                // resume branch and clears the state there.
                this.resumed = true
                if (interactionSource.emit(interaction, this) === coroutineSuspended) {
                    return coroutineSuspended
                }
            }
            // Reached when there is no interaction source, or when emit finished without
            // suspending.
            state.value = null
        }
        return Unit
    }
}
