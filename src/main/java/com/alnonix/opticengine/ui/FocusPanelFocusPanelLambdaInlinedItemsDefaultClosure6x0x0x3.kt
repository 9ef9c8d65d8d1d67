package com.alnonix.opticengine.ui

class FocusPanelFocusPanelLambdaInlinedItemsDefaultClosure6x0x0x3 (private val contentType:Function1<Any?, Any?>,private val items:List<Any?>):Function1<Int, Any?>{
override fun invoke( it:Int):kotlin.Any? {
	return contentType.invoke(items[it]);
}
}
