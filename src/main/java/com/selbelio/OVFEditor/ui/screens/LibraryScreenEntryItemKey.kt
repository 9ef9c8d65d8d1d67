/*
 * Maps a lazy-list index to the key of that entry item.
 */
package com.selbelio.OVFEditor.ui.screens

class LibraryScreenEntryItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
