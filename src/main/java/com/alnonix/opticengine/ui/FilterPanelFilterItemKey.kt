/*
 * Index key lookup that passes both the index and items[index] to key.
 */
package com.alnonix.opticengine.ui

class FilterPanelFilterItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(index, items[index])
  }
}
