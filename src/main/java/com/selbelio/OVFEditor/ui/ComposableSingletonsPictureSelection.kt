package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selbelio.OVFEditor.R

/** Shared composable content lambdas for the picture selection dialog. */
internal object ComposableSingletonsPictureSelection {

    internal val lambdaCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
}
