// Stand-in for androidx.core.content (ContextCompat, IntentCompat, SharedPreferences.edit) of
// AndroidX Core: thin helpers over the platform calls.
package androidx.core.content

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Parcelable

object ContextCompat {
    /**
     * Below API 33, AndroidX Core answers POST_NOTIFICATIONS from whether notifications are
     * enabled; this stub asks the context for every permission.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}

object IntentCompat {
    @JvmStatic
    fun <T : Parcelable> getParcelableExtra(intent: Intent, name: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(name, clazz)
        else @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(name)?.takeIf { clazz.isInstance(it) }?.let(clazz::cast)
}

inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) editor.commit() else editor.apply()
}
