// Stand-in for androidx.compose.ui.res.stringResource(Int) and pluralStringResource (Android-only
// Compose APIs the desktop jars lack): they read the Android resources that LocalResources holds.
package androidx.compose.ui.res

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources

@Composable
@ReadOnlyComposable
fun stringResource(@StringRes id: Int): String {
    LocalConfiguration.current
    return LocalResources.current.getString(id)
}

@Composable
@ReadOnlyComposable
fun stringResource(@StringRes id: Int, vararg formatArgs: Any): String {
    LocalConfiguration.current
    return LocalResources.current.getString(id, *formatArgs)
}

@Composable
@ReadOnlyComposable
fun pluralStringResource(@PluralsRes id: Int, count: Int): String {
    LocalConfiguration.current
    return LocalResources.current.getQuantityString(id, count)
}

@Composable
@ReadOnlyComposable
fun pluralStringResource(@PluralsRes id: Int, count: Int, vararg formatArgs: Any): String {
    LocalConfiguration.current
    return LocalResources.current.getQuantityString(id, count, *formatArgs)
}
