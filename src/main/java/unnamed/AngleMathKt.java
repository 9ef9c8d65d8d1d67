/*
 * Float helpers for 2D geometry, with vectors packed into a long through OffsetPacking: angles,
 * unit vectors, wrap-around modulo, interpolation and polar-to-cartesian conversion.
 */
package unnamed;

public abstract class AngleMathKt {

    public static final long ZeroOffset = OffsetPacking.pack(0.0f, 0.0f);

    public static final float PI = (float) 3.1415927410125732;

    public static final float TwoPi = ((float) (2 * (double) PI));

    public static final float angleOf(float vectorX, float vectorY) {
        float theta = (float) Math.atan2(vectorY, vectorX);
        float twoPi = 2 * PI;
        // atan2 gives a value in -PI..PI, and adding 2PI then taking the remainder moves it into
        // 0..2PI; for example, (0, -1) gives -PI/2, which becomes 3PI/2.
        return (theta + twoPi) % twoPi;
    }

    public static final long normalizeVector(float vectorX, float vectorY) {
        // For example, (3, 4) has length 5 and becomes (0.6, 0.8). A zero vector goes to
        // ErrorHelpers instead, and 0L is returned only if that call comes back.
        float magnitude = (float) Math.sqrt(vectorX * vectorX + vectorY * vectorY);

        if (magnitude > 0f) {
            return OffsetPacking.pack(vectorX / magnitude, vectorY / magnitude);
        } else {
            ErrorHelpers.throwIllegalArgumentException("Required distance greater than zero");

            return 0L;
        }
    }

    public static final float floorModFloat(float x, float y) {
        // Unlike plain %, the result takes y's sign: x = -1, y = 3 gives -1, then 2, then 2.
        return (x % y + y) % y;
    }

    public static final float lerpFloat(float start, float stop, float fraction) {
        return (1.0f - fraction) * start + fraction * stop;
    }

    public static long polarOffset(float radius, float angle) {
        return OffsetArithmetic.plus(
                OffsetArithmetic.times(
                        radius,
                        OffsetPacking.pack(
                                (float) Math.cos(angle),
                                (float) Math.sin(angle)
                        )
                ),
                ZeroOffset
        );
    }
}
