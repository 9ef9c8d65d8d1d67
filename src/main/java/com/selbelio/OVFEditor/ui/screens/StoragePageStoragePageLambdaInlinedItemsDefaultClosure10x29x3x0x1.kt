package com.selbelio.OVFEditor.ui.screens

// Default content type for lazy list items: none.
object StoragePageStoragePageLambdaInlinedItemsDefaultClosure10x29x3x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
