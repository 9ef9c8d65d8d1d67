/*
 * Holds three suspending routines that work on flows and animation state. collectWithReset
 * collects a flow into a collector built from the Animatable and animates back to zero on
 * cancellation. shareUpstream chooses how upstream reaches shared from the started value.
 * runFrameLoop keeps passing a freshly built callback to an object taken from the coroutine
 * context.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

internal class SuspendCollector {

    suspend fun collectWithReset(flow: Flow<Any?>, onDone: () -> Any?, animatable: Animatable<Float, *>) {
        try {
            flow.collect(t9(animatable, 1))
            // Runs only when collect finishes normally; exceptions other than cancellation
            // propagate without the reset.
            onDone()
        } catch (e: CancellationException) {
            // On cancellation the animation is brought back to zero
            withContext(NonCancellable) { animatable.animateTo(0.0f) }
        }
    }

    suspend fun shareUpstream(
        started: g83,
        upstream: Flow<Any?>,
        shared: kotlinx.coroutines.flow.e,
        initialValue: Float?
    ) {
        // Identity comparison: for h13.a, upstream is collected straight into shared with no
        // waiting.
        if (started === h13.a) {
            upstream.collect(shared)
            return
        }
        // Every started value except h13.a and h13.b takes this branch; h13.b falls through to the
        // wait below.
        if (started !== h13.b) {
            val subscriptionCount = shared.e()
            val command = f83(started, null)
            yz0.a
            val commands = qx(command, subscriptionCount, EmptyCoroutineContext, -2, BufferOverflow.SUSPEND)
            val distinctCommands = kotlinx.coroutines.flow.c.g(kotlinx.coroutines.flow.c.g(lz0(commands, rb0(2, null, 2))))
            jc.i(distinctCommands, w9(upstream, shared, initialValue, null, 4))
            return
        }
        // Wait for the first subscriber before collecting
        val subscriptionCount = shared.e()
        e01.a(subscriptionCount, f01(2, null))
        upstream.collect(shared)
    }

    suspend fun runFrameLoop(
        scope: kotlinx.coroutines.m,
        state: androidx.compose.runtime.x,
        spec: androidx.compose.animation.core.n
    ) {
        val valueRef = lp2()
        // valueRef starts at 1.0f and is checked against 0.0f after each pass.
        valueRef.v = 1.0f
        while (true) {
            val onFrame = ld(state, spec, valueRef, scope, 3)
            // This is the loop's only exit: once the context holds an element for key tc1.v,
            // mv1.f() runs and the function returns.
            if (coroutineContext[tc1.v] != null) {
                mv1.f()
                return
            }
            jz1.a(coroutineContext).j(onFrame)
            // When valueRef.v has reached 0.0f, e01.a is called before the next callback is built.
            if (valueRef.v == 0.0f) {
                e01.a(androidx.compose.runtime.h0.j(c4(scope, 18)), vc1(2, null))
            }
        }
    }
}
