package com.alnonix.opticengine.ui

class FilterPanelFilterPanelLambdaInlinedItemsDefaultClosure13x0x0x2(private val key: (Any) -> Any, private val items: List<Any>) :
    Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
