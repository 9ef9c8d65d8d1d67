/*
 * Muxer adapter that forwards metadata, track registration, sample writes and closing to a wrapped
 * delegate, passing arguments and results through unchanged.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.muxer.Muxer;

import java.nio.ByteBuffer;

public final class MuxerWrapper implements Muxer {
    public static final String LOG_TAG = MuxerConstants.TAG;
    public final androidx.media3.transformer.t delegate;

    public MuxerWrapper(androidx.media3.transformer.t delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void addMetadataEntry(Metadata.Entry entry) {
        this.delegate.addMetadataEntry(entry);
    }

    @Override
    public final int addTrack(Format format) {
        // The track index comes straight from the delegate, with no renumbering here.
        return this.delegate.addTrack(format);
    }

    @Override
    public final void close() throws MuxingException {
        // MuxingException from the delegate propagates as thrown, and no state is kept in this
        // wrapper.
        this.delegate.close();
    }

    @Override
    public final void writeSampleData(int i, ByteBuffer byteBuffer, androidx.media3.muxer.a bufferInfo) throws MuxingException {
        this.delegate.writeSampleData(i, byteBuffer, bufferInfo);
    }
}
