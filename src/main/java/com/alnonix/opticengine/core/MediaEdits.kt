package com.alnonix.opticengine.core

/** Every edit of one medium: geometry, trim and the looks applied on top of it. */
data class MediaEdits(
    val transform: TransformState = TransformState.Identity,
    val trim: TrimState = TrimState.Full,
    val filter: FilterState = FilterState(),
    val adjustments: Adjustments = Adjustments(),
    val focus: FocusState = FocusState(),
    val audio: AudioState = AudioState(),
) {
    constructor(transform: TransformState) : this(transform, TrimState.Full)

    /** True when a filter, an adjustment or a focus mode changes the pixels. */
    val hasVisualEffects: Boolean
        get() = !filter.isIdentity || !adjustments.isIdentity || !focus.isIdentity

    val isIdentity: Boolean
        get() = transform.isIdentity && trim.isIdentity && !hasVisualEffects && audio.isIdentity
}

enum class EditorTool { TRANSFORM, FILTERS, ADJUST, FOCUS, TRIM, AUDIO }

enum class MediaKind { PHOTO, VIDEO }
