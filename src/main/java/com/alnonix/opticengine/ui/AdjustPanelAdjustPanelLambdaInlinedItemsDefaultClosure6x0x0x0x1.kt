package com.alnonix.opticengine.ui

object AdjustPanelAdjustPanelLambdaInlinedItemsDefaultClosure6x0x0x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
