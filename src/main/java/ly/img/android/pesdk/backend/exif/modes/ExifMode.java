/*
 * Copies EXIF metadata into a newly written image stream. A subclass's handleOldExifInfo reads
 * existing metadata from the input stream into an Exify instance. The tags stored through
 * setExifTagValue are then set on top, and Exify writes the result from the source stream to the
 * output. The override map is carried through a Parcel as one serialized value.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.exif.Exify;

public abstract class ExifMode implements Parcelable {
    /**
     * Keyed by tag, so setting the same tag twice keeps only the last value.
     */
    private HashMap<Exify.TAG, Object> exifOverrideTags = new HashMap<>();

    public ExifMode() {
    }

    public void setExifTagValue(Exify.TAG tag, Object value) {
        exifOverrideTags.put(tag, value);
    }

    public void writeExif(InputStream inputStream, InputStream sourceStream, OutputStream outputStream, boolean exifOnly) {
        Exify exify = new Exify();

        try {
            BufferedInputStream in;
            in = new BufferedInputStream(inputStream);

            // The mark limit of Integer.MAX_VALUE lets reset rewind however many bytes
            // handleOldExifInfo reads.
            in.mark(Integer.MAX_VALUE);

            handleOldExifInfo(exify, in);

            in.reset();

            // The overrides are set after the old info is read, so their setTagValue calls come
            // last.
            for (Map.Entry<Exify.TAG, Object> tagObjectEntry : exifOverrideTags.entrySet()) {
                exify.setTagValue(tagObjectEntry.getKey(), tagObjectEntry.getValue());
            }

            if (exifOnly) {
                exify.writeExif(sourceStream, outputStream);
            } else {
                exify.writeExifHeader(sourceStream, outputStream);
            }
        } catch (IOException e) {
            // An IOException is only printed, and the method returns normally.
            e.printStackTrace();
        }
    }

    protected abstract void handleOldExifInfo(Exify exif,
                                              InputStream inputStream) throws IOException;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(exifOverrideTags);
    }

    /**
     * Reads the single serialized map that writeToParcel writes.
     */
    protected ExifMode(Parcel in) {
        //noinspection unchecked
        exifOverrideTags = (HashMap<Exify.TAG, Object>) in.readSerializable();
    }
}
