package com.alnonix.opticengine.ui

// Maps every item to null.
object FocusPanelModeNullContentType : Function1<Any?, Void?> {
    override fun invoke(p0: Any?): Void? {
        return null
    }
}
