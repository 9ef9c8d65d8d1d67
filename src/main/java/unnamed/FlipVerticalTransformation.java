/*
 * Supplies a media3 matrix transformation that mirrors each frame vertically by scaling y by -1
 * and x by 1.
 */
package unnamed;

import android.graphics.Matrix;

import androidx.media3.effect.MatrixTransformation;

public final class FlipVerticalTransformation implements MatrixTransformation {
    public final byte flipMode;

    public FlipVerticalTransformation(byte flipMode) {
        this.flipMode = flipMode;
    }

    @Override // androidx.media3.effect.MatrixTransformation
    public final Matrix getMatrix(long presentationTimeUs) {
        // Builds a new Matrix on each call. flipMode 0, 1 and any other value all yield the same
        // scale, and presentationTimeUs is not read.
        switch (flipMode) {
            case 1:
            default:
                Matrix matrix = new Matrix();
                matrix.setScale(1.0f, -1.0f);
                return matrix;
            case 0:
                Matrix matrix2 = new Matrix();
                matrix2.setScale(1.0f, -1.0f);
                return matrix2;
        }
    }
}
