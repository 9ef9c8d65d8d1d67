/*
 * Maps a lazy-list index to the content type of the item there.
 */
package com.selbelio.OVFEditor.ui.screens

class LibraryScreenEntryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
