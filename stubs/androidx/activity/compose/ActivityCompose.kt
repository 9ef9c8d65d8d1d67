// Stand-in for androidx.activity.compose (setContent, BackHandler, LocalActivity,
// rememberLauncherForActivityResult) of AndroidX Activity. setContent keeps the content on the
// activity, wrapped in what Android's content root provides (context, configuration, view,
// lifecycle, view models, back presses, activity results); the host of the off-screen scene draws it.
package androidx.activity.compose

import android.app.Activity
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.util.UUID

val LocalActivity: ProvidableCompositionLocal<Activity?> = compositionLocalOf { null }

object LocalOnBackPressedDispatcherOwner {
    private val local = staticCompositionLocalOf<OnBackPressedDispatcherOwner?> { null }
    /**
     * This gives null when nothing was provided, as does the result registry owner below; AndroidX
     * instead falls back to an owner found from the current view or context.
     */
    val current: OnBackPressedDispatcherOwner? @Composable get() = local.current
    infix fun provides(owner: OnBackPressedDispatcherOwner) = local provides owner
}

object LocalActivityResultRegistryOwner {
    private val local = staticCompositionLocalOf<ActivityResultRegistryOwner?> { null }
    val current: ActivityResultRegistryOwner? @Composable get() = local.current
    infix fun provides(owner: ActivityResultRegistryOwner) = local provides owner
}

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val root = FrameLayout(this)
    setContentView(root)
    val activity = this
    this.content = {
        ProvideAndroidCompositionLocals(activity, root) {
            CompositionLocalProvider(
                LocalActivity provides activity,
                LocalViewModelStoreOwner provides activity,
                LocalOnBackPressedDispatcherOwner provides activity,
                LocalActivityResultRegistryOwner provides activity,
                content = content,
            )
        }
    }
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    val callback = remember {
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() = currentOnBack()
        }
    }
    SideEffect { callback.isEnabled = enabled }
    // With no owner, the callback is quietly never added; AndroidX throws IllegalStateException
    // and ties the callback to the current LifecycleOwner.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    DisposableEffect(dispatcher) {
        dispatcher?.addCallback(callback)
        onDispose { callback.remove() }
    }
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val launcher: () -> ActivityResultLauncher<I>?,
) : ActivityResultLauncher<I>() {
    override fun launch(input: I) {
        (launcher() ?: error("Launcher has not been initialized")).launch(input)
    }

    override fun unregister() = throw UnsupportedOperationException("Registration is automatically handled by rememberLauncherForActivityResult")
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val currentContract = rememberUpdatedState(contract)
    val currentOnResult = rememberUpdatedState(onResult)
    // This uses remember where AndroidX uses rememberSaveable, so the key is new after the
    // activity is recreated.
    val key = remember { UUID.randomUUID().toString() }
    val registry = LocalActivityResultRegistryOwner.current?.activityResultRegistry
        ?: error("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
    val holder = remember { arrayOfNulls<ActivityResultLauncher<I>>(1) }
    DisposableEffect(registry, key, contract) {
        holder[0] = registry.register(key, contract) { currentOnResult.value(it) }
        onDispose { holder[0]?.unregister() }
    }
    return remember { ManagedActivityResultLauncher<I, O> { holder[0] } }.also { currentContract.value }
}
