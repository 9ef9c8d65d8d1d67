/*
 * Immutable path command holding four float offsets, compared, hashed and printed by value.
 */
package unnamed;

public final class RelativeQuadTo extends PathCommand {
    public final float dx1;
    public final float dx2;
    public final float dy1;
    public final float dy2;

    /**
     * Arguments arrive in dx1, dy1, dx2, dy2 order, which differs from the field declaration
     * order; hashCode and toString follow the argument order.
     */
    public RelativeQuadTo(float dx1, float dy1, float dx2, float dy2) {
        super(1);
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx2 = dx2;
        this.dy2 = dy2;
    }

    @Override
    public final boolean equals(java.lang.Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RelativeQuadTo)) {
            return false;
        }
        RelativeQuadTo other = (RelativeQuadTo) object;
        // Float.compare is used, so NaN equals NaN while 0.0 and -0.0 are unequal, matching
        // Float.hashCode.
        if (java.lang.Float.compare(this.dx1, other.dx1) != 0) {
            return false;
        }
        if (java.lang.Float.compare(this.dy1, other.dy1) != 0) {
            return false;
        }
        if (java.lang.Float.compare(this.dx2, other.dx2) != 0) {
            return false;
        }
        return java.lang.Float.compare(this.dy2, other.dy2) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds fields in the order dx1, dy1, dx2, dy2 with multiplier 31.
        int partial = DataClassHelpers.mixHash(DataClassHelpers.mixHash(java.lang.Float.hashCode(this.dx1) * 31, this.dy1, 31), this.dx2, 31);
        return java.lang.Float.hashCode(this.dy2) + partial;
    }

    @Override
    public final java.lang.String toString() {
        return DataClassHelpers.beginToString("RelativeQuadTo(dx1=", this.dx1, ", dy1=", this.dy1, ", dx2=").append(this.dx2)
                .append(", dy2=").append(this.dy2).append(")").toString();
    }
}
