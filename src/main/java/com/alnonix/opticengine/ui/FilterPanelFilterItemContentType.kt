/*
 * Index content-type lookup that returns null; an out-of-range index still throws.
 */
package com.alnonix.opticengine.ui

class FilterPanelFilterItemContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
