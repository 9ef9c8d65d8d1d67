/*
 * Scans JSON text for bracket depth without parsing it, failing with INVALID_METADATA when nesting
 * exceeds maximumDepth, closes too early, or ends unbalanced or inside a string.
 */
package com.alnonix.fetchengine

internal fun validateMetadataNesting(json: CharSequence, maximumDepth: Int = 64) {
    require(maximumDepth in 1..128)
    var depth = 0
    var inString = false
    var escaped = false
    for (character in json) when {
        // Brackets inside strings are ignored, and a backslash skips the next character so an
        // escaped quote does not end the string.
        inString -> when {
            escaped -> escaped = false
            character == '\\' -> escaped = true
            character == '"' -> inString = false
        }
        character == '"' -> inString = true
        character == '[' || character == '{' -> if (++depth > maximumDepth) fail(FetchErrorCode.INVALID_METADATA)
        character == ']' || character == '}' -> if (--depth < 0) fail(FetchErrorCode.INVALID_METADATA)
    }
    if (depth != 0 || inString) fail(FetchErrorCode.INVALID_METADATA)
}
