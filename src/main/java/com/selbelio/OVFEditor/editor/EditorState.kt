package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.TrimRange
import com.selbelio.OVFEditor.services.PreparedShare
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatVideoParts

/** Where the editor stands; no stage (null) while it is closed. */
enum class EditorStage {
    PREPARING,
    FAILED,
    EDITING,
    CHOOSING_SHARE,
    CHOOSING_PART,
    STAGING_SHARE,
    SHARING,
}

data class EditorState(
    val stage: EditorStage? = null,
    val session: EditorSession? = null,
    /** Import progress while preparing, when the input's length is known. */
    val importPercent: Int? = null,
    /** The pictures of a file that holds several, while one is being chosen. */
    val pictures: CodecPictures? = null,
    val inputError: OpticErrorCode? = null,
    /** The parts of a video too long for Snapchat, while one is being chosen. */
    val parts: SnapchatVideoParts? = null,
    val share: PreparedShare? = null,
    val shareFailure: ShareFailure? = null,
    val exportError: OpticErrorCode? = null,
    /** The destination of the failed render, for a retry. */
    val retryDestination: ShareDestination? = null,
    /** The part of the video that the failed render covered. */
    val exportRange: TrimRange? = null,
) {
    val active: Boolean
        get() = stage != null

    /** Preparing or editing, with work that leaving the app would lose. */
    val hasUnfinishedWork: Boolean
        get() = stage != null && stage != EditorStage.FAILED && stage != EditorStage.SHARING
}
