/*
 * Checks that SemVersion.parse equals the constructor's value and compares numerically by major,
 * minor, then patch, so 3.10.0 is above 3.9.12. It also checks that a missing minor and patch
 * become 0 and that text without digits throws ParseException.
 */
package ly.img.android.pesdk.backend.model.config

import java.text.ParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SemVersionTest {

    @Test
    fun parsedVersionsCompareByMajorMinorPatch() {
        val written = SemVersion.parse("3.10.0")

        assertEquals(SemVersion(3, 10, 0), written)
        assertTrue(written > SemVersion.parse("3.9.12"))
        assertTrue(written < SemVersion.parse("4"))
        assertEquals("4.0.0", SemVersion.parse("4").toString())
    }

    @Test(expected = ParseException::class)
    fun textWithoutDigitsIsRejected() {
        SemVersion.parse("latest")
    }
}
