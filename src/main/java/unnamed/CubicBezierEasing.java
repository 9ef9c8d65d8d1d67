/*
 * Precomputes 101 samples of a cubic easing curve at evenly spaced inputs. Queries are answered by
 * linear interpolation between the two neighbouring samples, returning both the position and the
 * local slope.
 */
package unnamed;

public abstract class CubicBezierEasing {
    public static final float[] sampleTable = new float[101];
    
    static {
        // Lower bounds of both searches carry over between steps.
        float start = 0.0f;
        float start2 = 0.0f;
        // Each of the 100 steps searches for the t at which the first cubic equals pf = pi / 100.
        for (int pi = 0; pi < 100; pi++) {
            float pf = (float) pi / 100.0f;
            float end = 1.0f;
            float t;
            float t2;
            float f;
            float te;
            while (true) {
                t = (end - start) / 2.0f + start;
                t2 = 1.0f - t;
                f = t * 3.0f * t2;
                te = t * t * t;
                float f2 = (0.35000002f * t + 0.175f * t2) * f + te;
                // Bisection: a value above pf moves end down to t, any other value moves start up
                // to t, until the value is within 1e-5 of pf.
                if (Math.abs(f2 - pf) < 1e-05) {
                    break;
                }
                if (f2 > pf) {
                    end = t;
                    continue;
                }
                start = t;
            }
            
            // The second cubic is evaluated at the t just found, so each entry maps input pf to
            // that curve's output.
            sampleTable[pi] = (t2 * 0.5f + t) * f + te;
            
            float end2 = 1.0f;
            
            while (true) {
                float s = (end2 - start2) / 2.0f + start2;
                float s2 = 1.0f - s;
                float f3 = s * s * s + (s2 * 0.5f + s) * (s * 3.0f * s2);
                
                if (Math.abs(f3 - pf) < 1e-05) {
                    break;
                }
                if (f3 > pf) {
                    end2 = s;
                    continue;
                }
                start2 = s;
            }
        }

        // The loop fills indices 0 to 99 only, and this entry is pinned so that an input of 1 maps
        // exactly to 1.
        sampleTable[100] = 1.0f;
    }

    public static FlingResult forProgress(float input) {
        float position;
        float slope;

        float x = kotlin.ranges.RangesKt.coerceIn(input, 0.0f, 1.0f);
        // Example: input 0.255 gives i = 25, so the result lies 0.005 past the start of the
        // segment from sampleTable[25] to sampleTable[26]. Its slope is their difference divided
        // by 0.01.
        int i = (int) (100.0f * x);

        if (i < 100) {
            float xStart = (float) i / 100.0f;
            float xEnd = (float) (i + 1) / 100.0f;
            float yStart = sampleTable[i];
            float yEnd = sampleTable[i + 1];
            slope = (yEnd - yStart) / (xEnd - xStart);
            position = yStart + (x - xStart) * slope;
        } else {
            // An input of 1 gives i = 100, which has no following sample, so the result is
            // position 1 with slope 0.
            position = 1.0f;
            slope = 0.0f;
        }

        return new FlingResult(position, slope);
    }

}
