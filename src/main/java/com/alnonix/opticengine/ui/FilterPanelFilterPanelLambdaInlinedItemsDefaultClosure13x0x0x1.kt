package com.alnonix.opticengine.ui

object FilterPanelFilterPanelLambdaInlinedItemsDefaultClosure13x0x0x1 : (Any?) -> Void? {
  override fun invoke(item: Any?): Void? {
    return null
  }
}
