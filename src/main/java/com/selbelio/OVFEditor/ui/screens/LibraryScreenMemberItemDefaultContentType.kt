/*
 * A content-type function that gives null for every member item.
 */
package com.selbelio.OVFEditor.ui.screens

object LibraryScreenMemberItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
