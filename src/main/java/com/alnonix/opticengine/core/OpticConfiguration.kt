package com.alnonix.opticengine.core

/** A crop ratio offered in the transform tool; [label] replaces the plain "w:h" text. */
data class CropAspect(val width: Int, val height: Int, val label: String? = null) {
    val ratio: Double get() = width.toDouble() / height.toDouble()
}

/** What the editor offers and what it accepts. */
data class OpticConfiguration(
    val maxInputBytes: Long = 4L * 1024L * 1024L * 1024L,
    val maxPhotoPixels: Long = 100_000_000L,
    val isPremium: Boolean = false,
    val premiumTools: Set<EditorTool> = emptySet(),
    val premiumFilterCategories: Set<FilterCategory> = emptySet(),
    val premiumAdjustTools: Set<AdjustTool> = emptySet(),
    val premiumFocusModes: Set<FocusMode> = emptySet(),
    val enabledTools: Set<EditorTool> = EditorTool.entries.toSet(),
    val cropAspects: List<CropAspect> = emptyList(),
    val initialTool: EditorTool? = null,
    val exportOptions: ExportOptions = ExportOptions(),
    val timelineThumbnailCount: Int = 12,
) {
    /** A focus mode can be used unless it is Premium and Premium is not unlocked. */
    fun supports(mode: FocusMode): Boolean = isPremium || mode !in premiumFocusModes
}

enum class PhotoFormat { JPEG, PNG }

enum class PhotoExportPreset(val jpegQuality: Int) { BALANCED(90), MAX_QUALITY(100) }

enum class VideoCodec(val mimeType: String) { H264("video/avc"), HEVC("video/hevc") }

enum class VideoExportContainer(val mimeType: String) {
    MP4("video/mp4"),
    QUICK_TIME("video/quicktime"),
}

enum class VideoExportPreset {
    SOCIAL,
    BALANCED;

    /** Video bitrate in bits per second for an output whose longer edge is [edge] pixels. */
    fun targetBitrate(edge: Int): Int {
        val base = when {
            edge <= 720 -> 2_500_000
            edge <= 1280 -> 5_000_000
            edge <= 1920 -> 8_000_000
            else -> 16_000_000
        }
        return if (this == SOCIAL) base else base * 2
    }
}

/**
 * How an edit is written out. PNG with [hdr] writes 16 bits per channel; [preserveUnchanged] lets
 * an unedited JPEG, PNG or video be copied as it is.
 */
data class ExportOptions(
    val photoPreset: PhotoExportPreset = PhotoExportPreset.BALANCED,
    val videoPreset: VideoExportPreset = VideoExportPreset.BALANCED,
    val hdr: Boolean = true,
    val videoCodec: VideoCodec = VideoCodec.H264,
    val videoContainer: VideoExportContainer = VideoExportContainer.MP4,
    val photoFormat: PhotoFormat = PhotoFormat.JPEG,
    val preserveUnchanged: Boolean = true,
    val maxVideoEdge: Int = 3840,
)
