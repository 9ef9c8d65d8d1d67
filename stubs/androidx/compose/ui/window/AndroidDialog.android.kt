// Stand-in for androidx.compose.ui.window.DialogWindowProvider and the Android form of
// DialogProperties with decorFitsSystemWindows (Android-only Compose APIs the desktop jars lack).
// A desktop dialog has no Android window, so no view's parent is a DialogWindowProvider, and
// decorFitsSystemWindows has nothing to act on.
package androidx.compose.ui.window

import android.view.Window

interface DialogWindowProvider {
    val window: Window
}

@Suppress("UNUSED_PARAMETER")
fun DialogProperties(
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    usePlatformDefaultWidth: Boolean = true,
    decorFitsSystemWindows: Boolean,
): DialogProperties = DialogProperties(
    dismissOnBackPress = dismissOnBackPress,
    dismissOnClickOutside = dismissOnClickOutside,
    usePlatformDefaultWidth = usePlatformDefaultWidth,
)
