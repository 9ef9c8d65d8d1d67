// Stand-in for androidx.activity.EdgeToEdge (enableEdgeToEdge, SystemBarStyle) of AndroidX Activity:
// lays the window out behind the system bars and gives the bars the chosen scrim colours.
package androidx.activity

import android.content.res.Configuration
import android.graphics.Color

class SystemBarStyle private constructor(
    private val lightScrim: Int,
    private val darkScrim: Int,
    private val forceDark: Boolean?,
) {
    internal fun scrim(darkMode: Boolean): Int = when (forceDark) {
        true -> darkScrim
        false -> lightScrim
        null -> if (darkMode) darkScrim else lightScrim
    }

    companion object {
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int): SystemBarStyle = SystemBarStyle(lightScrim, darkScrim, null)

        @JvmStatic
        fun dark(scrim: Int): SystemBarStyle = SystemBarStyle(scrim, scrim, true)

        @JvmStatic
        fun light(scrim: Int, darkScrim: Int): SystemBarStyle = SystemBarStyle(scrim, darkScrim, false)
    }
}

@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge(
    statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
    navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(0xe6FFFFFF.toInt(), 0x801b1b1b.toInt()),
) {
    val darkMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    // Only the bar colours are set; AndroidX also switches the bars between light and dark icons
    // to match each style.
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = statusBarStyle.scrim(darkMode)
    window.navigationBarColor = navigationBarStyle.scrim(darkMode)
}
