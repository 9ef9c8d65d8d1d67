/*
 * On dispose, passes the stored observer to d on owner.g()'s result.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.runtime.m
import androidx.lifecycle.u
import androidx.lifecycle.w

class OVFAppLifecycleObserverRemoval(val owner: w, val observer: u) : m {
    override fun dispose() = owner.g().d(observer)
}
