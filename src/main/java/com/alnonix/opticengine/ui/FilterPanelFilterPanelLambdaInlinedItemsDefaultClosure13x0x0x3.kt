package com.alnonix.opticengine.ui

class FilterPanelFilterPanelLambdaInlinedItemsDefaultClosure13x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
