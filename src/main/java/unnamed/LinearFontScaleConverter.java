/*
 * Converts between sp and dp by one fixed factor: sp times fontScale gives dp, and dp divided by
 * it gives sp, so with 1.5, 10sp is 15dp and back. Equality and hashing use Float.compare and
 * Float.hashCode, which treat NaN as equal to itself and 0.0 as different from -0.0.
 */
package unnamed;

import android.content.res.FontScaleConverter;

public final class LinearFontScaleConverter implements FontScaleConverter {
    public final float fontScale;

    public LinearFontScaleConverter(float fontScale) {
        this.fontScale = fontScale;
    }

    @Override
    public final float convertDpToSp(float dp) {
        return dp / this.fontScale;
    }

    @Override
    public final float convertSpToDp(float sp) {
        return sp * this.fontScale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LinearFontScaleConverter)) return false;
        LinearFontScaleConverter other = (LinearFontScaleConverter) obj;
        return Float.compare(this.fontScale, other.fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.fontScale);
    }

    @Override
    public final String toString() {
        return "LinearFontScaleConverter(fontScale=" + this.fontScale + ")";
    }
}
