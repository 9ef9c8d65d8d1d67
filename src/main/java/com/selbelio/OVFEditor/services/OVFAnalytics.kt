/*
 * Turns screens and events into a name and a string map and hands them to one replaceable emitter;
 * every enum value is sent as its lowercased constant name. Until setEmit runs, the default
 * emitter drops everything, so calls made before then are lost.
 */
package com.selbelio.OVFEditor.services

/**
 * The app's analytics: screens and events with their parameters, handed to the emitter that
 * OVFApplication wires to Firebase Analytics (which keeps them only with the analytics consent).
 */
object OVFAnalytics {
    enum class Event {
        DOWNLOAD, DOWNLOAD_OPTION, EDITOR_TOOL, GUIDE, LIBRARY_OPERATION, LINK_RESOLVE, MEDIA_EXPORT,
        MEDIA_PICKER, PREVIEW_LOAD, RATING_REQUEST, SETTINGS_ACTION, SHARE, UPDATE_NOTICE,
    }

    enum class Outcome { APPLIED, CANCELLED, FAILED, HANDED_OFF, OPENED, PARTIAL, REQUESTED, SELECTED, SKIPPED, STARTED, SUCCEEDED }

    enum class Source { EDITOR, FIRST_USE, GUIDE_REPLAY, LIBRARY, SAVE }

    enum class Action {
        CHANGE_LANGUAGE, CLEAR_ALL, CONTINUE_GUIDE, DELETE, DESELECT_ITEM, DEVICE_SAVE, FILES, INFO, LANGUAGE,
        NOTIFICATIONS, OPEN_STORE, OPTIONAL_UPDATE, PHOTOS, POSTPONE, PRIVACY_CHOICES, PRIVACY_POLICY,
        QUALITY, QUICK_GUIDE, RATE_APP, RENAME, REQUIRED_UPDATE, RETRY, SAVE, SELECT_ALL, SELECT_ITEM, SHARE_APP,
        STORAGE, STORE_TERMS, SUPPORT, TERMS,
    }

    enum class Stage { ENCODE, HANDOFF, PREFLIGHT, RESOLVE, STORAGE, TRANSFER }

    enum class Reason { INVALID_INPUT, LIMIT, NETWORK, OTHER, RATE_LIMITED, RESTRICTED, STORAGE, UNAVAILABLE, UNSUPPORTED }

    enum class Screen {
        EDIT, EDITOR, GUIDE, LANGUAGE, LIBRARY, LIBRARY_GROUP, LINK_PREVIEW, MEDIA_VIEWER, SAVE,
        SAVE_RECEIPT, SAVE_RESULTS, SETTINGS, STORAGE,
    }

    enum class Destination { MORE, SNAPCHAT }

    enum class Kind { PHOTO, VIDEO }

    enum class Tool { ADJUST, AUDIO, FILTERS, FOCUS, TRANSFORM, TRIM }

    private var emit: (String, Map<String, String>) -> Unit = { _, _ -> }

    /**
     * Each call replaces the previous emitter; only the last one receives events.
     */
    fun setEmit(emit: (name: String, params: Map<String, String>) -> Unit) {
        this.emit = emit
    }

    fun screen(screen: Screen) {
        // screen_class is always MainActivity, whatever the screen.
        emit("screen_view", mapOf("screen_name" to screen.metric, "screen_class" to "MainActivity"))
    }

    fun log(
        event: Event,
        outcome: Outcome,
        source: Source? = null,
        action: Action? = null,
        destination: Destination? = null,
        stage: Stage? = null,
        reason: Reason? = null,
        itemCount: Int? = null,
        kind: Kind? = null,
        tool: Tool? = null,
    ) {
        // Insertion order keeps outcome first, then the given fields in the order below; null
        // arguments are left out. Example: log(SHARE, SUCCEEDED, destination = SNAPCHAT, itemCount
        // = 2) emits share with outcome=succeeded, destination=snapchat, item_count=2.
        val params = LinkedHashMap<String, String>()
        params["outcome"] = outcome.metric
        source?.let { params["source"] = it.metric }
        action?.let { params["action"] = it.metric }
        destination?.let { params["destination"] = it.metric }
        stage?.let { params["stage"] = it.metric }
        reason?.let { params["reason"] = it.metric }
        itemCount?.let { params["item_count"] = it.toString() }
        kind?.let { params["kind"] = it.metric }
        tool?.let { params["tool"] = it.metric }
        emit(event.metric, params)
    }

    fun editorOpenError(failure: EditorOpenFailure) {
        // The parameters come straight from the failure, with unknown for a missing input kind or
        // type.
        emit("editor_open_error", failure.parameters)
    }

    /**
     * Kotlin's lowercase does not depend on the device locale, so HANDED_OFF is always sent as
     * handed_off; renaming a constant changes the value reported.
     */
    private val Enum<*>.metric: String get() = name.lowercase()
}
