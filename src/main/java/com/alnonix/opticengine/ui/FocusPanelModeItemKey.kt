/*
 * Turns the per-item key function into an index-based one, through items[it].
 */
package com.alnonix.opticengine.ui

class FocusPanelModeItemKey (private val key:Function1<Any?, Any?>,private val items:List<Any?>):Function1<Int, Any?>{
override fun invoke( it:Int):kotlin.Any? {
	return key.invoke(items[it]) ;
}
}
