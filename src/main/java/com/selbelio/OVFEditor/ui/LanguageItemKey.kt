/*
 * Maps a list index to its item's key through the supplied key function.
 */
package com.selbelio.OVFEditor.ui

internal class LanguageItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
