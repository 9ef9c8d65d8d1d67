/*
 * Holds one embedded picture record: type, MIME type, description, dimensions, bit depth, color
 * count and raw bytes. parse reads these from a ParsableBytes in a fixed order, and b hands the
 * type and bytes to a media3 builder. equals and hashCode cover every field, with the bytes
 * compared by content.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PictureFrame implements androidx.media3.common.f.a {
    public final int bitDepth;
    public final String description;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;
    public final int colorCount;

    public PictureFrame(int pictureType, String str, String str2, int width, int height, int bitDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = str;
        this.description = str2;
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    public static PictureFrame parse(ParsableBytes parsableBytes) {
        // Field order is type, ASCII MIME string, UTF-8 description, width, height, bit depth,
        // color count, then the bytes. Each string and the bytes are preceded by an int length.
        int type = parsableBytes.readInt();
        // The MIME text is passed through MimeTypeUtil.normalize before it is stored.
        String mime = MimeTypeUtil.normalize(parsableBytes.readString(parsableBytes.readInt(), StandardCharsets.US_ASCII));
        String text = parsableBytes.readString(parsableBytes.readInt(), StandardCharsets.UTF_8);
        int frameWidth = parsableBytes.readInt();
        int frameHeight = parsableBytes.readInt();
        int depth = parsableBytes.readInt();
        int colors = parsableBytes.readInt();
        int length = parsableBytes.readInt();
        // A negative length makes the array allocation throw NegativeArraySizeException.
        byte[] data = new byte[length];
        parsableBytes.readBytes(data, 0, length);
        return new PictureFrame(type, mime, text, frameWidth, frameHeight, depth, colors, data);
    }

    @Override // androidx.media3.common.f.a
    public final void b(androidx.media3.common.e builder) {
        builder.a(this.pictureType, this.pictureData);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PictureFrame pictureFrame = (PictureFrame) obj;
        return this.pictureType == pictureFrame.pictureType && this.mimeType.equals(pictureFrame.mimeType) && this.description.equals(pictureFrame.description) && this.width == pictureFrame.width && this.height == pictureFrame.height && this.bitDepth == pictureFrame.bitDepth && this.colorCount == pictureFrame.colorCount && Arrays.equals(this.pictureData, pictureFrame.pictureData);
    }

    @Override
    public final int hashCode() {
        // 527 is 17 times 31. Each further field is added and then multiplied by 31, with mimeType
        // and description folded in through HashHelper.mix, and the array's content hash is added
        // last.
        int hash = ((((HashHelper.mix(HashHelper.mix((527 + this.pictureType) * 31, this.mimeType, 31), this.description, 31) + this.width) * 31 + this.height) * 31 + this.bitDepth) * 31 + this.colorCount) * 31;
        return Arrays.hashCode(this.pictureData) + hash;
    }

    @Override
    public final String toString() {
        // Only mimeType and description appear, so the picture bytes stay out of the text.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }
}
