package com.selbelio.OVFEditor.ui.screens

class LibraryScreenLibraryScreenLambdaInlinedItemsDefaultClosure19x0x6x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
