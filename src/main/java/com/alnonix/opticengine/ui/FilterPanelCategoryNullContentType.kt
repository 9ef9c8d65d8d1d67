/*
 * Content-type function that ignores its item and returns null.
 */
package com.alnonix.opticengine.ui

object FilterPanelCategoryNullContentType : (Any?) -> Void? {
  override fun invoke(item: Any?): Void? {
    return null
  }
}
