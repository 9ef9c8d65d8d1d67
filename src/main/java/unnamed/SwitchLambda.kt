/*
 * A three-argument function reference whose kind selects one of three actions on its bound
 * receiver. Kind 0 starts a drag on a HostView. The other kinds pass an element and the given
 * coroutine context to a QueueChannel's onUndeliveredElement handler.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.view.View
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.channels.ChannelResult

class SwitchLambda(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Byte
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Any?, Any?, Any?) -> Any? {
    override operator fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                var started: Boolean? = null
                // Only a null first argument starts a drag; otherwise FailureHelper.fail() is
                // called and, if that returns, the result stays null.
                if (first == null) {
                    val decorationSize = second as Size
                    val drawDecoration = third as Function1<*, *>
                    val view: View = this.receiver as HostView
                    val resources = view.context.resources
                    // The Density is built from the view's display density and font scale, so the
                    // drag shadow matches the screen's scale.
                    val density = Density(resources.displayMetrics.density, resources.configuration.fontScale)
                    started = DragCompat.startDrag(view, null, DecorationShadowBuilder(density, decorationSize, drawDecoration))
                } else {
                    FailureHelper.fail()
                }
                started
            }
            1 -> {
                val context = third as CoroutineContext
                // The !! throws NullPointerException when the channel has no undelivered-element
                // handler.
                val onUndeliveredElement = (this.receiver as QueueChannel).onUndeliveredElement!!
                UndeliveredElements.callUndeliveredElement(onUndeliveredElement, second, context)
                Unit
            }
            else -> {
                val channelResult = second as ChannelResult<Any?>
                val context = third as CoroutineContext
                val onUndeliveredElement = (this.receiver as QueueChannel).onUndeliveredElement!!
                // Kind 2 and above take a ChannelResult; a failed or closed result holds no value,
                // so the !! throws.
                val element = channelResult.getOrNull()!!
                UndeliveredElements.callUndeliveredElement(onUndeliveredElement, element, context)
                Unit
            }
        }
    }
}
