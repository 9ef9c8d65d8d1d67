/*
 * Converts values to and from animation vector types according to a kind byte fixed at
 * construction. Kinds 0 to 3 are pointer predicates. Kinds from 4 onward mostly come in pairs that
 * run in opposite directions: 10 reverses 9, 12 reverses 11, 14 reverses 13, 16 reverses 15, 18
 * reverses 17 and 20 reverses 19. Packed longs hold x in the high 32 bits and y in the low 32, as
 * float bits or ints.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class VectorConverter implements Function1 {
    public final byte convertToVector1;

    public VectorConverter(byte kind) {
        convertToVector1 = kind;
    }

    @Override
    public final Object invoke(Object o) {
        byte kind = this.convertToVector1;
        int zero = 0;
        switch (kind) {
            case 0:
                {
                    androidx.compose.ui.input.pointer.f change = (androidx.compose.ui.input.pointer.f) o;
                    // True only when e() and h are both true; zero != 0 supplies the false.
                    return change.e() && change.h ? true : zero != 0;
                }
            case 1:
            case 2:
            case 3:
                {
                    androidx.compose.ui.input.pointer.f change = (androidx.compose.ui.input.pointer.f) o;
                    return Boolean.TRUE;
                }
            case 4:
                {
                    float floatValue = (Float) o;
                    return new androidx.compose.animation.core.g(floatValue);
                }
            case 5:
                {
                    int intValue = (Integer) o;
                    return new androidx.compose.animation.core.g(intValue);
                }
            case 6:
                // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
                return (int) ((androidx.compose.animation.core.g) o).a;
            case 7:
                {
                    androidx.compose.ui.unit.e dp = (androidx.compose.ui.unit.e) o;
                    return new androidx.compose.animation.core.g(dp.k());
                }
            case 8:
                return androidx.compose.ui.unit.e.d(androidx.compose.ui.unit.e.f(((androidx.compose.animation.core.g) o).a));
            case 9:
                {
                    PackedDpOffset offset = (PackedDpOffset) o;
                    // Adding 0.0F turns a -0.0 component into 0.0.
                    return new Vector2(androidx.compose.ui.unit.e.f(Float.intBitsToFloat((int) (offset.packedValue >> 32)) + 0.0F),
                            androidx.compose.ui.unit.e.f(Float.intBitsToFloat((int) (offset.packedValue & 0xffffffffL)) + 0.0F));
                }
            case 10:
                {
                    Vector2 vector = (Vector2) o;
                    float x = androidx.compose.ui.unit.e.f(vector.first);
                    float y = androidx.compose.ui.unit.e.f(vector.second);
                    // Masking the low word stops a negative y, whose raw bits have the sign bit
                    // set, from sign-extending over x: x 1.5 with y -2.0 keeps both halves intact.
                    long packed = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
                    return new PackedDpOffset(packed);
                }
            case 11:
                {
                    androidx.compose.ui.geometry.d offset = (androidx.compose.ui.geometry.d) o;
                    return new Vector2(Float.intBitsToFloat((int) (offset.a >> 32)),
                            Float.intBitsToFloat((int) (offset.a & 0xffffffffL)));
                }
            case 12:
                {
                    Vector2 vector = (Vector2) o;
                    float x = vector.first;
                    float y = vector.second;
                    long packed = androidx.compose.ui.geometry.d.a((long) Float.floatToRawIntBits(x) << 32
                            | Float.floatToRawIntBits(y) & 0xffffffffL);
                    return new androidx.compose.ui.geometry.d(packed);
                }
            case 13:
                {
                    androidx.compose.ui.geometry.b size = (androidx.compose.ui.geometry.b) o;
                    return new Vector2(Float.intBitsToFloat((int) (size.k() >> 32)),
                            Float.intBitsToFloat((int) (size.k() & 0xffffffffL)));
                }
            case 14:
                {
                    Vector2 vector = (Vector2) o;
                    float x = vector.first;
                    float y = vector.second;
                    return androidx.compose.ui.geometry.b.a(androidx.compose.ui.geometry.b.b((long) Float.floatToRawIntBits(x)
                            << 32 | Float.floatToRawIntBits(y) & 0xffffffffL));
                }
            case 15:
                {
                    androidx.compose.ui.unit.g intOffset = (androidx.compose.ui.unit.g) o;
                    long packed;
                    return new Vector2((int) ((packed = intOffset.a) >> 32), (int) (packed & 0xffffffffL));
                }
            case 16:
                {
                    Vector2 vector = (Vector2) o;
                    // Each component is rounded to the nearest int before packing, so 2.5 becomes
                    // 3 and -2.5 becomes -2.
                    return androidx.compose.ui.unit.g.a(androidx.compose.ui.unit.g.b((long) Math.round(vector.first) << 32
                            | Math.round(vector.second) & 0xffffffffL));
                }
            case 17:
                {
                    androidx.compose.ui.unit.j intSize = (androidx.compose.ui.unit.j) o;
                    return new Vector2((int) (intSize.e() >> 32), (int) (intSize.e() & 0xffffffffL));
                }
            case 18:
                {
                    Vector2 vector = (Vector2) o;
                    // Negative components clamp to 0 after rounding: (-2.4, 3.6) packs as (0, 4).
                    int roundedX = Math.round(vector.first);
                    int x = roundedX < 0 ? 0 : roundedX;
                    int roundedY = Math.round(vector.second);
                    return androidx.compose.ui.unit.j.a(androidx.compose.ui.unit.j.b((long) x << 32
                            | (roundedY >= 0 ? roundedY : zero) & 0xffffffffL));
                }
            case 19:
                {
                    androidx.compose.ui.geometry.c rect = (androidx.compose.ui.geometry.c) o;
                    // Vector4 holds d(), h(), f(), b() in that order, and case 20 passes first to
                    // fourth back to the constructor in that same order.
                    return new Vector4(rect.d(), rect.h(), rect.f(), rect.b());
                }
            case 20:
                {
                    Vector4 vector = (Vector4) o;
                    return new androidx.compose.ui.geometry.c(vector.first, vector.second, vector.third, vector.fourth);
                }
            case 21:
                // Returns field a boxed as a Float.
                return ((androidx.compose.animation.core.g) o).a;
            case 22:
                return ((ValueBox) o).value;
            default:
                {
                    PassThroughValue value = (PassThroughValue) o;
                    // getClass() throws NullPointerException on null; any non-null
                    // PassThroughValue is returned unchanged.
                    value.getClass();
                    return value;
                }
        }
    }
}
