package com.selbelio.OVFEditor.library

import java.text.BreakIterator
import java.util.Locale

internal fun truncateLibraryLabel(value: String, maxCharacters: Int, maxBytes: Int): String {
    if (value.length <= maxCharacters && value.length <= maxBytes / 3) return value
    val boundaries = BreakIterator.getCharacterInstance(Locale.ROOT)
        .apply { setText(value) }
    var end = boundaries.first()
    var count = 0
    var bytes = maxBytes
    while (count < maxCharacters) {
        val next = boundaries.next()
        if (next == BreakIterator.DONE) return value.substring(0, end)
        val character = value.substring(end, next)
        val characterBytes = character.toByteArray().size
        if (characterBytes > bytes) break
        count += 1
        bytes -= characterBytes
        end = next
    }
    return value.substring(0, end)
}
