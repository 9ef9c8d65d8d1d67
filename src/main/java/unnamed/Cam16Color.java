/*
 * Converts colors between packed ARGB and the CAM16 appearance model with its uniform (UCS)
 * coordinates. fromArgb runs sRGB forward through linearization, XYZ, cone responses, adaptation
 * and compression to hue, chroma and J, always under ViewingConditions.DEFAULT. fromJch builds an
 * instance straight from J, chroma and hue. toArgb reverses the forward steps under whatever
 * viewing conditions it is given. Both factories derive jstar, astar and bstar with the same
 * formulas, so instances from either path can be compared.
 */
package unnamed;

import android.graphics.Color;

/**
 * Immutable result holding hue in degrees (in [0, 360) when made by fromArgb), chroma, J, and the
 * UCS J*, a*, b* derived from them.
 */
public final class Cam16Color {
    public final float hue;
    public final float chroma;
    public final float j;
    public final float jstar;
    public final float astar;
    public final float bstar;

    public Cam16Color(float hue, float chroma, float j, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.j = j;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Each stage feeds the next. Three matrix products turn linear RGB into XYZ and then cone
     * space, and rgbD scales each cone. The compressed responses rA, gA, bA then give the opponent
     * pair a and b, from which hue, J and chroma follow.
     */
    public static Cam16Color fromArgb(int argb) {
        ViewingConditions viewConditions = ViewingConditions.DEFAULT;
        float r = ScatterDefaults.linearize(Color.red(argb));
        float g = ScatterDefaults.linearize(Color.green(argb));
        float b = ScatterDefaults.linearize(Color.blue(argb));
        
        float x = (ScatterDefaults.SRGB_TO_XYZ[0][0] * r) + (ScatterDefaults.SRGB_TO_XYZ[0][1] * g) + (ScatterDefaults.SRGB_TO_XYZ[0][2] * b);
        float y = (ScatterDefaults.SRGB_TO_XYZ[1][0] * r) + (ScatterDefaults.SRGB_TO_XYZ[1][1] * g) + (ScatterDefaults.SRGB_TO_XYZ[1][2] * b);
        float z = (ScatterDefaults.SRGB_TO_XYZ[2][0] * r) + (ScatterDefaults.SRGB_TO_XYZ[2][1] * g) + (ScatterDefaults.SRGB_TO_XYZ[2][2] * b);
        
        float xLms = (ScatterDefaults.XYZ_TO_CONE[0][0] * x) + (ScatterDefaults.XYZ_TO_CONE[0][1] * y) + (ScatterDefaults.XYZ_TO_CONE[0][2] * z);
        float yLms = (ScatterDefaults.XYZ_TO_CONE[1][0] * x) + (ScatterDefaults.XYZ_TO_CONE[1][1] * y) + (ScatterDefaults.XYZ_TO_CONE[1][2] * z);
        float zLms = (ScatterDefaults.XYZ_TO_CONE[2][0] * x) + (ScatterDefaults.XYZ_TO_CONE[2][1] * y) + (ScatterDefaults.XYZ_TO_CONE[2][2] * z);
        
        float rD = viewConditions.rgbD[0] * xLms;
        float gD = viewConditions.rgbD[1] * yLms;
        float bD = viewConditions.rgbD[2] * zLms;
        
        // The power law is applied to magnitudes and the sign is put back at the next step, so a
        // negative cone response from the matrix products never reaches Math.pow as a negative
        // base.
        float rAf = (float) Math.pow(Math.abs(rD) * viewConditions.fl / 100.0, 0.42);
        float gAf = (float) Math.pow(Math.abs(gD) * viewConditions.fl / 100.0, 0.42);
        float bAf = (float) Math.pow(Math.abs(bD) * viewConditions.fl / 100.0, 0.42);
        
        float rA = (Math.signum(rD) * 400.0f * rAf) / (rAf + 27.13f);
        float gA = (Math.signum(gD) * 400.0f * gAf) / (gAf + 27.13f);
        float bA = (Math.signum(bD) * 400.0f * bAf) / (bAf + 27.13f);
        
        float a = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0f;
        float b2 = (float) (rA + gA - bA * 2.0) / 9.0f;
        float u = ((20.0f * rA) + (20.0f * gA) + (21.0f * bA)) / 20.0f;
        float p2 = ((rA * 40.0f) + (gA * 20.0f) + bA) / 20.0f;
        
        float atan2 = ((float) Math.atan2(b2, a)) * 180.0f / 3.1415927f;
        // atan2 in degrees lies in [-180, 180], so in practice only the negative branch shifts
        // anything; for example -90 becomes 270.
        float h = atan2 < 0.0f ? atan2 + 360.0f : (atan2 >= 360.0f ? atan2 - 360.0f : atan2);
        float hRad = (h * 3.1415927f) / 180.0f;
        
        float j = ((float) Math.pow(p2 * viewConditions.nbb / viewConditions.aw, viewConditions.surround * viewConditions.z)) * 100.0f;
        
        // Hues below 20.14 degrees are shifted up by 360 before the eccentricity term, so a hue of
        // 10 is evaluated as 370.
        double hueAngle = (h < 20.14 ? h + 360.0f : h) * 3.141592653589793 / 180.0;
        float eHue = (((float) (Math.cos(hueAngle + 2.0) + 3.8)) * 0.25f) * 3846.1538f * viewConditions.nc * viewConditions.ncb;
        float t = (eHue * ((float) Math.sqrt((b2 * b2) + (a * a)))) / (u + 0.305f);
        
        float chroma = ((float) Math.pow(1.64 - Math.pow(0.29, viewConditions.n), 0.73)) * ((float) Math.pow(t, 0.9))
                * ((float) Math.sqrt(j / 100.0));
                
        // M* grows logarithmically with chroma scaled by flRoot; astar and bstar project it onto
        // the hue angle.
        float mVal = ((float) Math.log(viewConditions.flRoot * chroma * 0.0228f + 1.0f)) * 43.85965f;
        float astar = mVal * ((float) Math.cos(hRad));
        float bstar = mVal * ((float) Math.sin(hRad));
        
        // jstar = 1.7J / (0.007J + 1): J = 100 gives 170 / 1.7 = 100, and J = 50 gives 85 / 1.35,
        // about 62.96.
        return new Cam16Color(h, chroma, j, 1.7f * j / (0.007f * j + 1.0f), astar, bstar);
    }

    /**
     * No color conversion happens here. j, chroma and hue are stored as given, and only the UCS
     * values are computed, using the default conditions' flRoot, so any combination of inputs is
     * accepted.
     */
    public static Cam16Color fromJch(float j, float chroma, float hue) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float surround = viewingConditions.surround;
        float mstar = (float) Math.log(viewingConditions.flRoot * chroma * 0.0228 + 1.0) * 43.85965f;
        double hueRadians = 3.1415927f * hue / 180.0f;
        float astar = mstar * ((float) Math.cos(hueRadians));
        float bstar = mstar * ((float) Math.sin(hueRadians));
        return new Cam16Color(hue, chroma, j, 1.7f * j / (0.007f * j + 1.0f), astar, bstar);
    }

    /**
     * Solves the forward model backwards. It gets t from chroma and J, the achromatic response
     * from J, then a and b from hue and t, then the three compressed responses. Those are
     * decompressed, divided by rgbD and mapped through CONE_TO_XYZ, and the result of c.a on the
     * three sums is returned.
     */
    public final int toArgb(ViewingConditions viewingConditions) {
        // Zero chroma or zero J forces alpha, and so t, to 0; with J = 0 the division by sqrt(J /
        // 100) would otherwise give infinity or NaN.
        float alpha = (this.chroma == 0.0f || this.j == 0.0f) ? 0.0f : this.chroma / ((float) Math.sqrt(this.j / 100.0));
        float t = (float) Math.pow((double) alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.1111111111111112);
        double hueRadians = this.hue * 3.1415927f / 180.0f;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25f;
        float ac = viewingConditions.aw * (float) Math.pow(this.j / 100.0, 1.0 / viewingConditions.surround / viewingConditions.z);
        float p1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        float gamma = (0.305f + p2) * 23.0f * t / (t * 108.0f * hSin + (11.0f * t * hCos + p1 * 23.0f));
        float a = hCos * gamma;
        float b = gamma * hSin;
        float p2Scaled = p2 * 460.0f;
        float rA = (288.0f * b + (451.0f * a + p2Scaled)) / 1403.0f;
        float gA = (p2Scaled - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (p2Scaled - a * 220.0f - b * 6300.0f) / 1403.0f;
        // Math.max keeps the base non-negative and signum reapplies the sign, mirroring the
        // forward abs/signum split; the exponent 2.380952... equals 1 / 0.42, undoing the forward
        // power.
        float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float rSign = Math.signum(rA);
        float scale = 100.0f / viewingConditions.fl;
        float rC = rSign * scale * (float) Math.pow(rCBase, 2.380952380952381);
        float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * scale * (float) Math.pow(gCBase, 2.380952380952381);
        float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * scale * (float) Math.pow(bCBase, 2.380952380952381);
        float rF = rC / viewingConditions.rgbD[0];
        float gF = gC / viewingConditions.rgbD[1];
        float bF = bC / viewingConditions.rgbD[2];
        return androidx.core.graphics.c.a(
                (ScatterDefaults.CONE_TO_XYZ[0][0] * rF) + (ScatterDefaults.CONE_TO_XYZ[0][1] * gF) + (ScatterDefaults.CONE_TO_XYZ[0][2] * bF),
                (ScatterDefaults.CONE_TO_XYZ[1][0] * rF) + (ScatterDefaults.CONE_TO_XYZ[1][1] * gF) + (ScatterDefaults.CONE_TO_XYZ[1][2] * bF),
                (ScatterDefaults.CONE_TO_XYZ[2][0] * rF) + (ScatterDefaults.CONE_TO_XYZ[2][1] * gF) + (ScatterDefaults.CONE_TO_XYZ[2][2] * bF)
        );
    }
}
