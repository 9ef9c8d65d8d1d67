/*
 * Splits text lazily into lines at "\r\n", "\r" or "\n". hasNext scans from start to the next
 * separator, caches where it begins and its length, and moves state from 0 (not scanned) to 1
 * (line ready) or 2 (done). next takes the cached line, resets state and steps start past the
 * separator.
 */
package unnamed

internal class LineIterator(private val text: String) : Iterator<String> {
    private var state = 0

    private var start = 0

    private var lineEnd = 0
    private var separatorLength = 0

    override fun hasNext(): Boolean {
        when (state) {
            0 -> {
                // A negative separator length means the previous line was the last one
                if (separatorLength < 0) {
                    state = 2
                    return false
                }
                var separatorFound = false
                for (index in start until text.length) {
                    val c = text[index]
                    if (c == '\r' || c == '\n') {
                        separatorFound = true
                        lineEnd = index
                        // For "a\r\nb", index 1 is '\r' followed by '\n', so the pair counts as
                        // one two-character separator and the next line starts at 3.
                        separatorLength = if (c == '\r' && index + 1 < text.length && text[index + 1] == '\n') 2 else 1
                        break
                    }
                }
                // With no separator left, the line runs to the end, so "a\n" yields "a" and then
                // an empty line.
                if (!separatorFound) {
                    separatorLength = -1
                    lineEnd = text.length
                }

                state = 1
                return true
            }
            1 -> return true
            2 -> return false
            else -> return false
        }
    }

    override fun next() : String {
        if (!hasNext()) throw NoSuchElementException()
        state = 0
        val nextString = text.substring(start, lineEnd)
        start = lineEnd + separatorLength
        return nextString
    }

}
