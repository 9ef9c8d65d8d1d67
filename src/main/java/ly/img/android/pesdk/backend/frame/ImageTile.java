/*
 * Draws one image from an ImageSource into a rectangle on a Canvas, either stretched to fill it or
 * repeated along one axis. In tile mode the image is scaled to fill the cross axis and a whole
 * number of copies is laid along the main axis. Rounding overflow is then removed one pixel at a
 * time from selected copies, so the row ends at the bound. The drawRect field is scratch state,
 * reset at the start of each tiled draw and moved copy by copy. Parceling writes and reads
 * drawRect and then the source, in that order.
 */
package ly.img.android.pesdk.backend.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

public class ImageTile implements Parcelable {

    public static final Creator<ImageTile> CREATOR = new Creator<ImageTile>() {
        @Override
        public ImageTile createFromParcel(Parcel source) {
            return new ImageTile(source);
        }

        @Override
        public ImageTile[] newArray(int size) {
            return new ImageTile[size];
        }
    };

    private ImageSource imageSource;
    private RectF drawRect = new RectF();

    protected ImageTile(Parcel in) {
        drawRect = in.readParcelable(RectF.class.getClassLoader());
        imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    public ImageTile(ImageSource bitmap) {
        this.imageSource = bitmap;
    }

    private Bitmap getBitmap(float width, float height, boolean bilinearFilter) {
        // Rounds to the nearest whole pixel before asking the source for a bitmap.
        return getBitmap(Math.round(width), Math.round(height), bilinearFilter);
    }

    private Bitmap getBitmap(int width, int height, boolean bilinearFilter) {
        return imageSource.getBitmap(width, height, bilinearFilter);
    }

    public ImageSize size() {
        return imageSource.getSize();
    }

    public void draw(Canvas canvas, RectF drawBound, RectF clipBound, Paint sharedPaint) {
        draw(canvas, drawBound, FrameTileMode.Stretch, false, clipBound, sharedPaint);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public void draw(Canvas canvas, RectF drawBound, FrameTileMode tileMode, boolean tileHorizontal, RectF clipBound, Paint sharedPaint) {
        // The whole draw is skipped when the bound lies outside the clip.
        if (!MultiRect.intersects(drawBound, clipBound)) {
            return;
        }

        if (tileMode == FrameTileMode.Stretch) {
            Bitmap bitmap = getBitmap(drawBound.width(), drawBound.height(), true);
            canvas.drawBitmap(bitmap, null, drawBound, sharedPaint);
        } else {
            final ImageSize imageSize = size();
            int iterationCount;
            float imageWidthOnScreen;
            float imageHeightOnScreen;
            int totalSize;
            float targetSize;

            if (tileHorizontal) {
                final float scale = drawBound.height() / imageSize.height;
                // Example: for a 100x20 bound and a 30x10 image, scale is 2, so each copy is 60
                // wide and the count is ceil(100/60)=2. The max keeps at least one copy.
                iterationCount = Math.max(1, (int) Math.ceil(drawBound.width() / (imageSize.width * scale)));

                // Copies are squeezed to share the width evenly: ceil(100/2)=50, with height
                // ceil(10*2)=20.
                imageWidthOnScreen = (int) Math.ceil(drawBound.width() / (float) iterationCount);
                imageHeightOnScreen = (int) Math.ceil(imageSize.height * scale);

                totalSize = (int) (iterationCount * imageWidthOnScreen);
                targetSize = drawBound.width();
            } else {
                final float scale = drawBound.width() / imageSize.width;
                iterationCount = Math.max(1, (int) Math.ceil(drawBound.height() / (imageSize.height * scale)));

                imageWidthOnScreen = (int) Math.ceil(imageSize.width * scale);
                imageHeightOnScreen = (int) Math.ceil(drawBound.height() / (float) iterationCount);

                totalSize = (int) (iterationCount * imageHeightOnScreen);
                targetSize = drawBound.height();
            }

            // Example: a 101-wide bound with 2 copies gives ceil(50.5)=51 each, a total of 102 and
            // an overflow of 1 pixel.
            final int pixelOverflow = totalSize - (int) targetSize;

            Bitmap bitmap = getBitmap(imageWidthOnScreen, imageHeightOnScreen, false);

            drawRect.set(drawBound.left, drawBound.top, drawBound.left + imageWidthOnScreen, drawBound.top + imageHeightOnScreen);

            // Just to not affect the outside world.
            canvas.saveLayer(drawBound, null, Canvas.MATRIX_SAVE_FLAG
                            | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG
            );

            // When more than half the copies must shrink, the code counts the copies that keep
            // full size instead. The max avoids a division by zero below when the overflow is 0.
            final int pixelToWorkWith = Math.max(1, pixelOverflow > iterationCount / 2f ? iterationCount - pixelOverflow : pixelOverflow);
            final boolean underscan = pixelOverflow <= iterationCount / 2f;
            final int pixelHitPattern = iterationCount / pixelToWorkWith;
            boolean clearRequest = pixelOverflow != 0;
            // Runs while the next copy still starts inside the bound. Each copy starts where the
            // previous one ended, after any shrink.
            for (int i = 1; drawRect.left < drawBound.right && drawRect.top < drawBound.bottom; i++) {
                if (clearRequest) {
                    // Example: with 7 copies and an overflow of 5, pixelToWorkWith is 2, underscan
                    // is false and the pattern is 3, so i=1,2,4,5,7 shrink by 1. With an overflow
                    // of 2, underscan is true and only i=3,6 shrink.
                    if (underscan ^ i % pixelHitPattern != 0) {
                        if (tileHorizontal) {
                            drawRect.right -= 1;
                        } else {
                            drawRect.bottom -= 1;
                        }
                    }
                }
                // Copies outside the clip are not drawn, but the rectangle still advances past
                // them.
                if (MultiRect.intersects(drawRect, clipBound)) {
                    canvas.drawBitmap(bitmap, null, drawRect, sharedPaint);
                }

                if (tileHorizontal) {
                    drawRect.left = drawRect.right;
                    drawRect.right += imageWidthOnScreen;
                } else {
                    drawRect.top = drawRect.bottom;
                    drawRect.bottom += imageHeightOnScreen;
                }
            }

            // Release the tile bitmap and restore the canvas state.
            bitmap.recycle();
            canvas.restore();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, which reads drawRect before imageSource.
        dest.writeParcelable(drawRect, flags);
        dest.writeParcelable(imageSource, flags);
    }
}
