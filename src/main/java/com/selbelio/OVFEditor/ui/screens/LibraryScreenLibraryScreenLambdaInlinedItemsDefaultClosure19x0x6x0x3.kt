package com.selbelio.OVFEditor.ui.screens

class LibraryScreenLibraryScreenLambdaInlinedItemsDefaultClosure19x0x6x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
