package com.alnonix.opticengine.ui

class AdjustPanelAdjustPanelLambdaInlinedItemsDefaultClosure6x0x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
