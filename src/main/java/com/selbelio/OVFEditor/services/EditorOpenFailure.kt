package com.selbelio.OVFEditor.services

import com.alnonix.opticengine.core.OpticErrorCode

/** What is known of a file that the editor could not open, for the failure report. */
data class EditorOpenFailure(
    val code: OpticErrorCode,
    val input: Input = Input(),
) {
    /** The declared type of the input: the top-level kind ("image", "video") and its subtype. */
    data class Input(
        val kind: String? = null,
        val type: String? = null,
    ) {
        companion object {
            fun declared(mime: String?): Input? {
                val parts = mime?.lowercase()?.substringBefore(';')?.trim()?.split('/') ?: return null
                if (parts.size != 2 || parts[0].isEmpty()) return null
                return Input(parts[0], parts[1].ifEmpty { null })
            }
        }
    }

    val parameters: Map<String, String>
        get() = mapOf(
            "open_error" to code.name,
            "input_kind" to (input.kind ?: "unknown"),
            "input_type" to (input.type ?: "unknown"),
        )
}

/** Recorded with the failure parameters when the editor's open-failure dialog is shown. */
class EditorOpenException : Exception("The editor could not open the picked file")
