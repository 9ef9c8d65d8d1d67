package com.alnonix.opticengine.ui

object TransformPanelRatioRailLambdaInlinedItemsDefaultClosure7x0x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
