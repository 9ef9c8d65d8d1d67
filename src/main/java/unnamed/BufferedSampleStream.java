/*
 * Serves one in-memory sample, held whole by a StreamLoader, to a reader that pulls it through
 * readData. The state byte moves from 0 to 1 to 2. The first read hands out format 0 of track
 * group 0, the next read copies the loaded bytes once they exist, and after that only
 * end-of-stream buffers come back. isReady and readData both depend on the loader's loaded flag,
 * and maybeThrowError reports any error the loader has stored.
 */
package unnamed;

import java.io.IOException;

public final class BufferedSampleStream
implements SampleStream {
    public final StreamLoader source;
    /**
     * 0 until the format has been given out, 1 while the sample is still pending, 2 once it has
     * been consumed.
     */
    public byte state;

    public BufferedSampleStream(StreamLoader streamLoader) {
        this.source = streamLoader;
        this.state = 0;
    }

    /**
     * A stored error is wrapped in an IOException and rethrown through sneakyThrow, so a checked
     * exception escapes a method that declares none.
     */
    @Override
    public final void maybeThrowError() {
        try {
            Throwable throwable = (Throwable)this.source.error.get();
            if (throwable != null) {
                throw new IOException(throwable);
            }
            return;
        }
        catch (Throwable throwable2) {
            throw sneakyThrow(throwable2);
        }
    }

    @Override
    public final int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int flags) {
        StreamLoader loader = this.source;
        byte[] data = loader.data;
        byte currentState = this.state;
        // Once the sample is consumed, every later read sets flag 4 on the buffer and returns -4.
        if (currentState == 2) {
            buffer.setFlags(4);
            return -4;
        }
        // State 0, or bit 2 set in flags, takes the format path below, which also puts state back
        // to 1.
        if ((flags & 2) == 0 && currentState != 0) {
            // Until the loader finishes, the caller gets -3 and has to read again later.
            if (!loader.loaded.get()) {
                return -3;
            }
            int length = data.length;
            buffer.setFlags(1);
            buffer.timeUs = 0L;
            // With bit 4 set, the buffer gets its flags and time but no bytes are copied.
            if ((flags & 4) == 0) {
                buffer.ensureCapacity(length);
                buffer.data.put(data, 0, length);
            }
            // With bit 1 set, state stays at 1, so the same sample is served again on the next
            // read.
            if ((flags & 1) == 0) {
                this.state = (byte)2;
            }
            return -4;
        }
        formatHolder.format = loader.trackGroups.get(0).formats[0];
        this.state = (byte)1;
        return -5;
    }

    @Override
    public final int skipData(long positionUs) {
        return 0;
    }

    @Override
    public final boolean isReady() {
        return this.source.loaded.get();
    }

    /**
     * The unchecked cast to T lets any Throwable pass the compiler as unchecked, so this method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
