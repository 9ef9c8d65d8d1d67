package com.alnonix.opticengine.ui

class AdjustPanelAdjustPanelLambdaInlinedItemsDefaultClosure6x0x0x0x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
