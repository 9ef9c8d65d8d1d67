/*
 * A content-type function that gives null for every entry item.
 */
package com.selbelio.OVFEditor.ui.screens

object LibraryScreenEntryItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
