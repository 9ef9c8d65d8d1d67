// Stand-in for androidx.core.os.LocaleListCompat of AndroidX Core: wraps android.os.LocaleList.
package androidx.core.os

import android.os.LocaleList
import java.util.Locale

class LocaleListCompat private constructor(private val list: LocaleList) {
    fun get(index: Int): Locale? = if (index in 0 until list.size()) list.get(index) else null
    fun isEmpty(): Boolean = list.isEmpty
    fun size(): Int = list.size()
    fun toLanguageTags(): String = list.toLanguageTags()
    fun unwrap(): Any = list

    override fun equals(other: Any?): Boolean = other is LocaleListCompat && other.list == list
    override fun hashCode(): Int = list.hashCode()
    override fun toString(): String = list.toString()

    companion object {
        @JvmStatic
        fun forLanguageTags(list: String?): LocaleListCompat =
            if (list.isNullOrEmpty()) getEmptyLocaleList() else LocaleListCompat(LocaleList.forLanguageTags(list))

        @JvmStatic
        fun getEmptyLocaleList(): LocaleListCompat = LocaleListCompat(LocaleList.getEmptyLocaleList())

        @JvmStatic
        fun wrap(list: LocaleList): LocaleListCompat = LocaleListCompat(list)
    }
}
