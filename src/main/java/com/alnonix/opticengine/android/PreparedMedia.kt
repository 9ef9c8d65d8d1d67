package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.net.Uri
import java.io.Closeable
import java.io.File

/**
 * An imported medium ready for editing: the normalised [asset], an upright [preview] bitmap and,
 * for videos, the colour reading and whether the source is shown mirrored.
 */
class PreparedMedia internal constructor(
    val asset: MediaAsset,
    val preview: Bitmap,
    internal val videoColor: SdrVideoColor,
    internal val videoMirrored: Boolean,
    /** Name of the file that edits read, inside the asset's folder; null for the asset file. */
    private val editName: String? = null,
    /** Name of a copy that players can open, inside the asset's folder; null for the edit file. */
    private val playbackName: String? = null,
) : Closeable {
    private val hold = asset.retain()

    /** The file that edits and exports read, valid while [hold] is open. */
    internal fun editFile(hold: MediaAsset.Hold): File = editName?.let { File(hold.directory, it) } ?: hold.file

    /** A file URI a player can open while this media is open. */
    val playbackUri: Uri
        get() = Uri.fromFile(playbackName?.let { File(hold.directory, it) } ?: editFile(hold))

    override fun close() {
        hold.close()
        asset.close()
    }
}
