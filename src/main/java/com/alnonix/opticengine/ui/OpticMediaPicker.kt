package com.alnonix.opticengine.ui

import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.alnonix.opticengine.core.MediaKind

/**
 * Creates a visual media picker launcher.
 *
 * The callback receives a URI through `ActivityResultContracts.PickVisualMedia()`, which does not
 * require broad gallery permissions. [onUnavailable] runs when the picker cannot be launched.
 */
@Composable
public fun rememberOpticMediaPicker(
    kind: MediaKind? = null,
    onUnavailable: () -> Unit,
    onPicked: (Uri?) -> Unit,
): () -> Unit {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), onPicked)
    val mediaType = when (kind) {
        MediaKind.PHOTO -> ActivityResultContracts.PickVisualMedia.ImageOnly
        MediaKind.VIDEO -> ActivityResultContracts.PickVisualMedia.VideoOnly
        null -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
    }
    return remember(launcher, mediaType, onUnavailable) {
        {
            try {
                launcher.launch(PickVisualMediaRequest(mediaType))
            } catch (_: ActivityNotFoundException) {
                onUnavailable()
            } catch (_: SecurityException) {
                onUnavailable()
            }
        }
    }
}
