package com.selbelio.OVFEditor.ui.screens

// Maps a lazy list index to the content type of the item at that index.
class StoragePageEntryItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
