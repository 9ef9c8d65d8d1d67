/*
 * Supplies an empty semantics block, so clearAndSetSemantics leaves the element with no semantics
 * at all.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object ClearedSemanticsBlock : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(clearAndSetSemantics: SemanticsPropertyReceiver) = Unit
}
