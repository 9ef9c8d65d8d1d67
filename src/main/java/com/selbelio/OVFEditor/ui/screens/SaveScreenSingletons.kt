/*
 * Holds fixed pieces of composable content for the save screen as values built once with the
 * object, so callers pass the same lambda instance every time rather than a new one. Three carry a
 * RowScope receiver, which matches the content slot of Material buttons, and show localized
 * labels. The others draw a close mark, host the full SaveScreen, and caption a lazy list item.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.theme.secondaryInk

object SaveScreenSingletons {
    @JvmField
    val lambda1267283783: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.new_link))
    }

    @JvmField
    val lambda1897815590: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.paste))
    }

    @JvmField
    val lambda596933048: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.view_library))
    }

    // Decorative close mark, hidden from accessibility services
    @JvmField
    val lambda878977150: @Composable () -> Unit = {
        Text(
            "\u00d7",
            modifier = Modifier.clearAndSetSemantics {},
            color = secondaryInk,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Calls SaveScreen with no arguments, so it fits any slot that takes a parameterless
     * composable.
     */
    @JvmField
    val lambda103686738: @Composable () -> Unit = {
        SaveScreen()
    }

    @JvmField
    val lambda68862599: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.saved_actions), color = secondaryInk)
    }
}
