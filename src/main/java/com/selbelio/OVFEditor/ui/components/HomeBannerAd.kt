/*
 * Shows the loaded home banner's view inside the given bounds. Nothing is drawn when there is no
 * host activity, when less than 50 dp of height is left, or when no banner is loaded.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.selbelio.OVFEditor.LocalHostActivity

/** The home page's banner, when one is loaded and the space below the artwork fits it. */
@Composable
fun HomeBannerAd(maxWidth: Dp, maxHeight: Dp) {
    val host = LocalHostActivity.current ?: return
    if (maxHeight < 50.dp) return
    val banner = host.advertising.homeBanner ?: return
    // Keying on the banner makes a newly loaded banner replace the AndroidView, so factory runs
    // again and takes that banner's view.
    key(banner) {
        AndroidView(
            factory = { banner.getView(host) },
            modifier = Modifier.widthIn(max = maxWidth).heightIn(max = maxHeight).testTag("homeBanner"),
        )
    }
}
