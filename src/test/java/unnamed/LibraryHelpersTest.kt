/*
 * Tests small helpers one at a time: JSON escaping, ring buffer growth, a cache header's round
 * trip through a file, rate estimation, fling easing, track ids, line splitting, list joining,
 * white point conversion and media period keys.
 */
package unnamed

import java.io.EOFException
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LibraryHelpersTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun appendQuotedEscapesQuotesBackslashesAndControlCharacters() {
        val sb = StringBuilder()

        JsonEscapes.appendQuoted(sb, "a\"b\\c\nd\u0001")

        assertEquals("\"a\\\"b\\\\c\\nd\\u0001\"", sb.toString())
    }

    @Test
    fun ringBufferGrowsWhenFullAndKeepsOrder() {
        val buffer = IntRingBuffer()

        for (i in 0 until 10) buffer.addLast(i)

        assertEquals(15, buffer.mask)
        // After ten adds the mask is 15, and elements is read from head to tail without masking,
        // so growth has left the items in order in one run.
        assertEquals((0 until 10).toList(), (buffer.head until buffer.tail).map { buffer.elements[it] })
    }

    @Test
    fun cacheHeaderRoundTripsThroughAFile() {
        val file = folder.newFile("header")
        val header = CacheHeader(3, 12, 1_700_000_000_000L, 4096L)

        header.write(file)

        assertEquals(24L, file.length())
        assertEquals(header, CacheHeader.read(file))
    }

    @Test(expected = EOFException::class)
    fun shortCacheHeaderFileIsRejected() {
        // Ten bytes is fewer than the 24 that a written header takes, so read runs out of input.
        val file = File(folder.root, "short").apply { writeBytes(ByteArray(10)) }
        CacheHeader.read(file)
    }

    @Test
    fun rateEstimateIsClampedToTheMaxSpeedAndSmoothed() {
        val estimator = PlaybackRateEstimator()
        estimator.setMaxSpeed(2f)

        estimator.update(0L, 0L)
        estimator.update(1_000L, 1_000L)
        assertEquals(0.5, estimator.rate, 1e-6)

        estimator.update(2_000L, 1_000L)
        assertEquals(0.4, estimator.rate, 1e-6)
    }

    @Test
    fun flingSplineRunsFromZeroToOneAndClampsItsInput() {
        val start = CubicBezierEasing.forProgress(0f)
        val middle = CubicBezierEasing.forProgress(0.5f)
        val beyond = CubicBezierEasing.forProgress(1.5f)

        assertEquals(0f, start.distanceCoefficient, 1e-4f)
        assertTrue(middle.distanceCoefficient > 0f && middle.distanceCoefficient < 1f)
        assertEquals(1f, beyond.distanceCoefficient, 0f)
        assertEquals(0f, beyond.velocityCoefficient, 0f)
    }

    @Test
    fun trackIdsCountFromTheInitialIdInSteps() {
        val generator = TrackIdGenerator(3, 1, 2)

        generator.generateNewId()
        generator.generateNewId()
        generator.checkInitialized()

        assertEquals("3/3", generator.id)
    }

    @Test(expected = IllegalStateException::class)
    fun trackIdsAreNotReadyBeforeTheFirstOne() {
        TrackIdGenerator(1, 1).checkInitialized()
    }

    @Test
    fun lineIteratorSplitsOnEverySeparatorKind() {
        // \r\n counts as one separator, \r and \n alone each end a line, and the trailing \n
        // leaves a last empty line.
        val lines = LineIterator("a\r\nb\rc\n").asSequence().toList()

        assertEquals(listOf("a", "b", "c", ""), lines)
    }

    @Test(expected = NoSuchElementException::class)
    fun lineIteratorEndsWithNoSuchElement() {
        val iterator = LineIterator("")
        assertEquals("", iterator.next())
        iterator.next()
    }

    @Test
    fun joinToStringUsesItsDefaultsUnlessToldOtherwise() {
        val items = listOf<Any?>("a", 'b', 3, null)

        // With a last argument of 1, the passed separator is not used and the output is bracketed,
        // tab-indented and comma-separated; with 6, the separator and the transform apply and no
        // brackets appear.
        assertEquals("[\n\ta, b, 3, null\n]", ListStringsKt.joinToString(items, "|", null, 1))
        assertEquals("<a>|<b>", ListStringsKt.joinToString(listOf("a", "b"), "|", { "<$it>" }, 6))
    }

    @Test
    fun whitePointConvertsChromaticityToXyz() {
        // Chromaticity (x, y) maps to (x / y, 1, (1 - x - y) / y): 0.25 / 0.5 = 0.5, and (1 -
        // 0.75) / 0.5 = 0.5.
        assertArrayEquals(floatArrayOf(0.5f, 1f, 0.5f), WhitePoint(0.25f, 0.5f).toXyz(), 1e-6f)
    }

    @Test
    fun periodKeysDifferingOnlyInTheNextAdGroupAreTheSamePeriod() {
        val key = MediaPeriodKey("uid", 1_000L, 2)
        val other = MediaPeriodKey("uid", 1_000L, 3)

        // Keys that differ only in the third value match under equalsIgnoringNextAd but not under
        // ==; withPeriodUid returns the same instance when the uid is unchanged.
        assertTrue(key.equalsIgnoringNextAd(other))
        assertFalse(key == other)
        assertSame(key, key.withPeriodUid("uid"))
        assertEquals("next", key.withPeriodUid("next").periodUid)
    }
}
