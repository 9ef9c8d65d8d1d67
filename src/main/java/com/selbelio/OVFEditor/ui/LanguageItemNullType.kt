/*
 * Content-type function that returns null for every item.
 */
package com.selbelio.OVFEditor.ui

internal object LanguageItemNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
