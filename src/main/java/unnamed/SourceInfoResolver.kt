/*
 * Builds a list of SourceRecord entries in children that describe where a group sits in its source
 * information. recordSourceIfNeeded is the entry point. It either records a group directly or
 * first uses matchesChild, which walks a GroupSourceInfo tree toward a child and records every
 * level it passes through on the way back out. recordSourceInfo parses the source text. When a
 * child is given, it also counts the sibling entries before that child whose text passes
 * StringsKt.D0 with "C". Subclasses supply group keys and the lookup from a GroupHandle to its
 * GroupSourceInfo.
 */
package unnamed

import android.util.Log
import java.util.ArrayList
import kotlin.text.StringsKt

abstract class SourceInfoResolver {

    /**
     * Records are appended in call order. Because matchesChild records the inner match before its
     * enclosing level, a nested hit leaves the entries ordered from inner to outer.
     */
    val children: ArrayList<Any?> = ArrayList()

    abstract fun getGroupKey(group: GroupHandle): Int

    abstract fun findSourceInfo(child: GroupHandle): GroupSourceInfo?

    fun recordSourceInfo(sourceParameter: Int, sourceInfo: GroupSourceInfo?, child: Any?) {
        // Missing or empty text gives no parsed source. A parse failure is logged and treated the
        // same way, so a record is still added, with null source.
        val ktSource: ParsedSourceInfo? = sourceInfo?.sourceText()?.takeIf { it.isNotEmpty() }?.let {
            try {
                SourceInfoParser.parse(it)
            } catch (exception: SourceInfoParseException) {
                // In case of failure while parsing, no Kotlin source info is used
                Log.e("ComposeInternal", exception.detail, exception)
                null
            }
        }
        val record: SourceRecord = if (ktSource != null) {
            /**
             * Without a child there is nothing to count against, so the call count stays null.
             */
            if (child == null) {
                SourceRecord(sourceParameter, ktSource, null)
            } else {
                val groups = sourceInfo!!.children()
                var callCount = 0
                if (groups != null) {
                    // Only entries before child are counted. If child never appears, every entry
                    // is counted.
                    for (element in groups) {
                        if (element == child) break
                        val info = toSourceInfo(element)
                        // An entry keyed -127, or keyed 0 with a group key of -127, that has no
                        // text of its own is looked through: its own children are counted in its
                        // place.
                        if (info != null &&
                            (info.key() == -127 || info.key() == 0 && element is GroupHandle && getGroupKey(element) == -127) &&
                            info.sourceText() == null
                        ) {
                            val nested = info.children()
                            if (nested != null) {
                                for (nestedElement in nested) {
                                    val nestedInfo = toSourceInfo(nestedElement)
                                    if (nestedInfo != null) {
                                        val text = nestedInfo.sourceText()
                                        if (text != null && StringsKt.D0(text, "C")) {
                                            callCount++
                                        }
                                    }
                                }
                            }
                        } else if (info != null) {
                            val text = info.sourceText()
                            if (text != null && StringsKt.D0(text, "C")) {
                                callCount++
                            }
                        }
                    }
                }
                // For example, one qualifying sibling followed by a looked-through wrapper holding
                // two qualifying entries, all before child, gives callCount 3.
                SourceRecord(sourceParameter, ktSource, callCount)
            }
        } else {
            SourceRecord(sourceParameter, null, null)
        }
        children.add(record)
    }

    fun recordSourceIfNeeded(
        group: Int,
        data: Any?,
        sourceInfo: GroupSourceInfo?,
        child: Any?
    ) {
        // With no sourceInfo, recording happens only when data equals the value from
        // androidx.compose.runtime.g.a_3.a(). That case yields a record with no source.
        if (sourceInfo == null && data != androidx.compose.runtime.g.a_3.a()) return
        if (child != null && sourceInfo != null) {
            // The tree is searched first. The group is recorded against child directly only when
            // that search fails and sourceInfo has no range.
            if (!(matchesChild(group, sourceInfo, child)) && !sourceInfo.hasRange()) {
                recordSourceInfo(group, sourceInfo, child)
            }
        } else {
            recordSourceInfo(group, sourceInfo, null)
        }
    }

    /**
     * Handles are resolved through the subclass, and source infos are used as they are. Anything
     * else is passed to Failures.unexpectedValue and yields null, which the callers skip.
     */
    fun toSourceInfo(child: Any?): GroupSourceInfo? =
        when (child) {
            is GroupHandle -> findSourceInfo(child)
            is GroupSourceInfo -> child
            else -> {
                Failures.unexpectedValue(child, "Unexpected child source info ")
                null
            }
        }

    /**
     * Returns true when child lies under sourceInfo. Each matched level is recorded after its
     * inner levels.
     */
    fun matchesChild(group: Int, sourceInfo: GroupSourceInfo, child: Any?): Boolean {
        val groups = sourceInfo.children()
        if (groups == null) {
            // A leaf without a range cannot be tested, so it is recorded under the caller's group
            // and counts as a match.
            if (!sourceInfo.hasRange()) {
                recordSourceInfo(group, sourceInfo, null)
                return true
            }
            val sourceMin = sourceInfo.rangeStart
            val sourceMax = sourceInfo.rangeEnd
            // A leaf with a range only matches an Int child. Any other child falls through to
            // false.
            if (child is Int) {
                // Ranges are half-open, except for an empty range equal to child. For example, 5
                // until 8 matches 5, 6 and 7, while a 5 to 5 range matches only 5.
                val matched = child in sourceMin until sourceMax || (sourceMin == sourceMax && sourceMin == child)
                if (matched) {
                    recordSourceInfo(sourceInfo.key(), sourceInfo, null)
                }
                return matched
            }
        } else {
            for (element in groups) {
                when (element) {
                    is GroupHandle -> if (element == child) {
                        // A direct handle hit is recorded with the handle as child, so
                        // recordSourceInfo counts the siblings before it.
                        recordSourceInfo(sourceInfo.key(), sourceInfo, element)
                        return true
                    }

                    is GroupSourceInfo -> if (matchesChild(group, element, child)
                    ) {
                        // The recursive call has already recorded the deeper levels. This level is
                        // recorded with the matching entry as its child.
                        recordSourceInfo(sourceInfo.key(), sourceInfo, element)
                        return true
                    }

                    else -> {
                        // An unrecognised entry ends the whole search with false, even if later
                        // entries would match.
                        Failures.unexpectedValue(element, "Unexpected child source info ")
                        return false
                    }
                }
            }
        }
        return false
    }
}
