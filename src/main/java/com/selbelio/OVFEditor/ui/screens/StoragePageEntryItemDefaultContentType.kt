package com.selbelio.OVFEditor.ui.screens

// Default content type for lazy list items: none.
object StoragePageEntryItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
