package com.alnonix.opticengine.ui

class FilterPanelFilterPanelLambdaInlinedItemsIndexedDefaultClosure13x3x0x2(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
