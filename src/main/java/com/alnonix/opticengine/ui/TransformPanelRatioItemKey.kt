/*
 * Maps an index to the key of the item at that index.
 */
package com.alnonix.opticengine.ui

class TransformPanelRatioItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
