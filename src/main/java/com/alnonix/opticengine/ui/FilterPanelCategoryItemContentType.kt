/*
 * Adapts a per-item content-type function into an index lookup by reading items[index] and passing
 * that item through.
 */
package com.alnonix.opticengine.ui

class FilterPanelCategoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
