package unnamed

import android.view.View
import androidx.compose.ui.platform.g
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope

/**
 * Forwards [view] and [coroutineContext] to [delegate]; [awaitFrame] runs the request
 * in a new coroutine scope together with [resultRef] and [config].
 */
class ViewDelegate(
    val delegate: ViewCoroutineScope,
    val resultRef: AtomicReference<Any?>,
    val config: SessionConfig,
) : ViewCoroutineScope {

    /**
     * These getters read the delegate on every access, so nothing is cached here.
     */
    override val coroutineContext get() = delegate.coroutineContext

    override val view: View get() = delegate.view

    /**
     * The return type Nothing means the coroutineScope call never ends normally; it only leaves by
     * throwing.
     */
    override suspend fun awaitFrame(request: g): Nothing {
        coroutineScope(
            ExclusiveSessionLambda(
                SessionInitializer(2),
                resultRef,
                InputMethodLambda(config, request, delegate, null, 8),
                null,
            )
        )
    }
}
