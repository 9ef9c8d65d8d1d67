/*
 * Keeps the settings screen's fixed composable pieces as values built once with the object: a
 * plain localized label, a RowScope button label for closing, and SettingsScreen called with no
 * arguments.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selbelio.OVFEditor.R

object SettingsScreenSingletons {
    @JvmField
    val lambda2049523395: @Composable () -> Unit = {
        Text(stringResource(R.string.ad_device))
    }

    @JvmField
    val lambda250529302: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }

    @JvmField
    val lambda30425874: @Composable () -> Unit = {
        SettingsScreen()
    }
}
