/*
 * Content-type function that returns null for every item.
 */
package com.alnonix.opticengine.ui

object TransformPanelRatioNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
