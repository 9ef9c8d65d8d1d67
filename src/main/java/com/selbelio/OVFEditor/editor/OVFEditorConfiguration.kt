/*
 * Builds the editor's opening settings, its style and the export options used for sharing.
 * [shareOptions] derives a per-destination copy of the default export, and each branch turns HDR
 * off whatever the request held.
 */
package com.selbelio.OVFEditor.editor

import android.content.Context
import com.alnonix.opticengine.core.CropAspect
import com.alnonix.opticengine.core.EditorTool
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.PhotoExportPreset
import com.alnonix.opticengine.core.VideoCodec
import com.alnonix.opticengine.core.VideoExportContainer
import com.alnonix.opticengine.core.VideoExportPreset
import com.alnonix.opticengine.ui.OpticEditorStyle
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.ShareDestination

object OVFEditorConfiguration {
    /**
     * Default export for [make] and [shareOptions]: top photo quality, balanced video, HDR off.
     */
    private val export = ExportOptions(
        photoPreset = PhotoExportPreset.MAX_QUALITY,
        videoPreset = VideoExportPreset.BALANCED,
    ).copy(hdr = false)

    /**
     * 9:16 appears twice, first with its own label; only the square label comes from resources.
     */
    fun make(context: Context): OpticConfiguration = OpticConfiguration(
        initialTool = EditorTool.TRANSFORM,
        cropAspects = listOf(
            CropAspect(9, 16, "👻"),
            CropAspect(1, 1, context.getString(R.string.crop_square)),
            CropAspect(9, 16), CropAspect(16, 9), CropAspect(4, 5), CropAspect(5, 4), CropAspect(2, 3), CropAspect(3, 2),
        ),
        exportOptions = export,
    )

    fun style(context: Context): OpticEditorStyle = OpticEditorStyle(
        exportButtonTitle = context.getString(R.string.share),
        showsExportIcon = false,
        immersive = true,
    )

    /**
     * With the default request, a Snapchat export keeps MAX_QUALITY photos and BALANCED video but
     * encodes H264 in MP4.
     */
    internal fun shareOptions(
        destination: ShareDestination,
        requested: ExportOptions = export,
    ): ExportOptions = when (destination) {
        ShareDestination.SNAPCHAT -> requested.copy(
            hdr = false,
            videoCodec = VideoCodec.H264,
            videoContainer = VideoExportContainer.MP4,
        )
        // MORE keeps the requested codec and container.
        ShareDestination.MORE -> requested.copy(hdr = false)
    }
}
