/*
 * A content type function that returns null for every item.
 */
package com.alnonix.opticengine.ui

object AdjustPanelToolNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
