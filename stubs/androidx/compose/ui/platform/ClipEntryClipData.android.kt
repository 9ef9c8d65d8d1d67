// Stand-in for Compose's Android-only ClipEntry.clipData: on Android a clipboard entry wraps a
// ClipData; here the entry's native object is that ClipData when the host's clipboard is
// Android's, and null otherwise.
package androidx.compose.ui.platform

import android.content.ClipData
import androidx.compose.ui.ExperimentalComposeUiApi

@OptIn(ExperimentalComposeUiApi::class)
val ClipEntry.clipData: ClipData?
    get() = nativeClipEntry as? ClipData
