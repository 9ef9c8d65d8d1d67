/*
 * Checks that FlipVerticalTransformation's matrix at time 0 maps (0.25, 0.5) to (0.25, -0.5),
 * keeping x and negating y.
 */
package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlipVerticalTransformationTest {

    @Test
    fun matrixMirrorsTheVerticalAxis() {
        val point = floatArrayOf(0.25f, 0.5f)

        FlipVerticalTransformation(1.toByte()).getMatrix(0L).mapPoints(point)

        assertArrayEquals(floatArrayOf(0.25f, -0.5f), point, 1e-6f)
    }
}
