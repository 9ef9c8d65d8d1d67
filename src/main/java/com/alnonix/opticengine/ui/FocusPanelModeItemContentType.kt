/*
 * Turns the per-item contentType function into an index-based one, through items[it].
 */
package com.alnonix.opticengine.ui

class FocusPanelModeItemContentType (private val contentType:Function1<Any?, Any?>,private val items:List<Any?>):Function1<Int, Any?>{
override fun invoke( it:Int):kotlin.Any? {
	return contentType.invoke(items[it]);
}
}
