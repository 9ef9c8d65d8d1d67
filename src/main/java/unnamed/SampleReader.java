/*
 * Contract for reading a sample into a SampleBuffer at a position, plus seeking and skipping
 * bytes, with the checked failures a read can raise.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface SampleReader {
    public boolean readSample(SampleBuffer buffer, long position) throws EOFException, InterruptedIOException, ParserException, TimeoutException, DrmException, UnsupportedFormatException, DecodeException, BadDataException;

    public void seekTo(int index, long position);

    public void skipBytes(long length);
}
