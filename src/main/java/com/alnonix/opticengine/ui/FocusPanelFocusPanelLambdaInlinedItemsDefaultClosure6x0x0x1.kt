package com.alnonix.opticengine.ui

// Maps every item to null.
object FocusPanelFocusPanelLambdaInlinedItemsDefaultClosure6x0x0x1 : Function1<Any?, Void?> {
    override fun invoke(p0: Any?): Void? {
        return null
    }
}
