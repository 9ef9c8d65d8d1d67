// Stand-in for androidx.appcompat.app.AppCompatDelegate (application locales) of AndroidX AppCompat.
// It records the app's locales with the platform LocaleManager and, as the system does for an app
// whose locales change, makes them the process's default locale and the configuration that the
// application and the next (re)created activity take their resources from.
package androidx.appcompat.app

import android.app.Application
import android.app.LocaleManager
import android.content.res.Configuration
import android.os.LocaleList
import androidx.core.os.LocaleListCompat
import java.util.Locale

abstract class AppCompatDelegate private constructor() {
    companion object {
        private var requested: LocaleListCompat = LocaleListCompat.getEmptyLocaleList()
        private var systemLocales: LocaleList? = null

        @JvmStatic
        fun setApplicationLocales(locales: LocaleListCompat) {
            requested = locales
            val application = currentApplication() ?: return
            application.getSystemService(LocaleManager::class.java)?.applicationLocales = locales.unwrap() as LocaleList
            val system = systemLocales ?: application.resources.configuration.locales.also { systemLocales = it }
            val applied = if (locales.isEmpty()) system else locales.unwrap() as LocaleList
            Locale.setDefault(applied.get(0))
            LocaleList.setDefault(applied)
            val configuration = Configuration(application.resources.configuration)
            configuration.setLocales(applied)
            @Suppress("DEPRECATION")
            application.resources.updateConfiguration(configuration, application.resources.displayMetrics)
        }

        @JvmStatic
        fun getApplicationLocales(): LocaleListCompat = requested

        private fun currentApplication(): Application? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
        } catch (_: ReflectiveOperationException) {
            null
        }
    }
}
