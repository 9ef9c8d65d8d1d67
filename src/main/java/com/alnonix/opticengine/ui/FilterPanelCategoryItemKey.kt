/*
 * Turns a per-item key function into a key lookup by index over items.
 */
package com.alnonix.opticengine.ui

class FilterPanelCategoryItemKey(private val key: (Any) -> Any, private val items: List<Any>) :
    Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
