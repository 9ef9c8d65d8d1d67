/*
 * Chromaticity pair with value equality and a conversion to XYZ with Y fixed at 1.
 */
package unnamed;

/**
 * Holder object for a white point.
 */
public final class WhitePoint {

	public final float x;
	public final float y;

	public WhitePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final float[] toXyz() {
		float x = this.x;
		float y = this.y;
		// Divides x, y and 1 - x - y by y so that Y becomes 1. Example: x 0.3127, y 0.329 gives X
		// ≈ 0.9505, Z ≈ 1.0891. A y of 0 gives infinite or NaN parts.
		float X = x / y;
		float Z = (1 - x - y) / y;
		return new float[]{X, 1, Z};
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof WhitePoint)) {
			return false;
		}

		WhitePoint other = (WhitePoint) obj;

		// Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
		// Float.hashCode.
		if (Float.compare(x, other.x) != 0) {
			return false;
		}

		return Float.compare(y, other.y) == 0;
	}

	@Override
	public final int hashCode() {
		int result = Float.hashCode(x);

		result = result * 31 + Float.hashCode(y);

		return result;
	}

	@Override
	public final String toString() {
		return "WhitePoint(x=" + x + ", y=" + y + ")";
	}
}
