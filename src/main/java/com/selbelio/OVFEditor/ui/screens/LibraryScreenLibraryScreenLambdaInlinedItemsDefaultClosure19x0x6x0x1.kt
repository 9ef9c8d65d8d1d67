package com.selbelio.OVFEditor.ui.screens

object LibraryScreenLibraryScreenLambdaInlinedItemsDefaultClosure19x0x6x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
