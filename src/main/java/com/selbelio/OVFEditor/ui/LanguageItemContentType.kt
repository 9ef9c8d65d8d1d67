/*
 * Maps a list index to its item's content type by applying the given function.
 */
package com.selbelio.OVFEditor.ui

internal class LanguageItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
