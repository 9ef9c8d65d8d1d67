// Stand-in for the Android-only composition locals of androidx.compose.ui.platform (LocalContext,
// LocalConfiguration, LocalResources, LocalView), which the Compose desktop jars lack. Android's
// AndroidComposeView provides them at the content root; here the host (a setContent stand-in or a
// test) wraps its content in ProvideAndroidCompositionLocals with the Android context it runs in.
// It also gives Compose's LocalClipboard Android's clipboard, as the Android platform does.
package androidx.compose.ui.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

val LocalContext: ProvidableCompositionLocal<Context> =
    staticCompositionLocalOf { noLocalProvidedFor("LocalContext") }

val LocalConfiguration: ProvidableCompositionLocal<Configuration> =
    compositionLocalOf { noLocalProvidedFor("LocalConfiguration") }

val LocalResources: ProvidableCompositionLocal<Resources> =
    staticCompositionLocalOf { noLocalProvidedFor("LocalResources") }

val LocalView: ProvidableCompositionLocal<View> =
    staticCompositionLocalOf { noLocalProvidedFor("LocalView") }

/**
 * Provides what Android's content root provides: the context, its configuration and resources,
 * the hosting view, Android's clipboard and, when the context is one, the lifecycle owner.
 */
@Composable
fun ProvideAndroidCompositionLocals(
    context: Context,
    view: View = remember(context) { View(context) },
    content: @Composable () -> Unit,
) {
    val lifecycleOwner = context as? LifecycleOwner
    val clipboard = remember(context) { AndroidClipboard(context.getSystemService(ClipboardManager::class.java)!!) }
    if (lifecycleOwner != null) {
        CompositionLocalProvider(
            LocalContext provides context,
            LocalConfiguration provides context.resources.configuration,
            LocalResources provides context.resources,
            LocalView provides view,
            LocalClipboard provides clipboard,
            LocalLifecycleOwner provides lifecycleOwner,
            content = content,
        )
    } else {
        CompositionLocalProvider(
            LocalContext provides context,
            LocalConfiguration provides context.resources.configuration,
            LocalResources provides context.resources,
            LocalView provides view,
            LocalClipboard provides clipboard,
            content = content,
        )
    }
}

/** Compose's clipboard over Android's: an entry wraps the ClipData, as on Android. */
@OptIn(ExperimentalComposeUiApi::class)
private class AndroidClipboard(private val manager: ClipboardManager) : Clipboard {
    override suspend fun getClipEntry(): ClipEntry? = manager.primaryClip?.let { ClipEntry(it) }

    override suspend fun setClipEntry(clipEntry: ClipEntry?) {
        (clipEntry?.nativeClipEntry as? ClipData)?.let(manager::setPrimaryClip) ?: manager.clearPrimaryClip()
    }
}

private fun noLocalProvidedFor(name: String): Nothing {
    error("CompositionLocal $name not present")
}
