package ly.img.android.pesdk.utils

import android.graphics.Typeface
import android.util.LruCache

import java.io.File

import kotlin.jvm.JvmStatic

import ly.img.android.PESDK

/**
 * Loads Typefaces from files or assets and caches them by file name.
 */
object TypefaceLoader {
  /**
   * Holds at most 12 Typefaces, shared by both overloads and keyed by bare file name, so
   * same-named fonts from different folders or assets resolve to one entry.
   */
  private val sTypefaceCache = LruCache<String, Typeface>(12)

  /**
   * Returns the Typeface for the given font file, or null if it can't be loaded.
   */
  @JvmStatic
  fun getTypeface(typefaceFile: File): Typeface? {
    val typefaceString = typefaceFile.name
    try {
      return sTypefaceCache[typefaceString] ?: Typeface.createFromFile(typefaceFile).also {
        sTypefaceCache.put(typefaceString, it)
      }
    } catch (exception: Exception) {
      return null
    }
  }

  @JvmStatic
  fun getTypeface(typefaceAssetsPath: String): Typeface {
    val typefaceName = typefaceAssetsPath.split("/").toTypedArray()
    // The key is the last path segment, so "fonts/a.ttf" gives "a.ttf".
    val typefaceString = typefaceName[typefaceName.size - 1]

    return sTypefaceCache[typefaceString] ?: Typeface.createFromAsset(
      PESDK.getAppContext().assets,
      typefaceAssetsPath
    ).also {
      sTypefaceCache.put(typefaceString, it)
    }
  }
}
