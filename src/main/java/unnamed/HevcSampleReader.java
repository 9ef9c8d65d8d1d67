/*
 * Splits incoming HEVC Annex B bytes at start codes and tracks NAL unit boundaries to decide where
 * samples begin and end. consume passes every byte to the track output. For each start code it
 * calls appendNalBytes for the bytes before it, endNalUnit for the unit it closes and startNalUnit
 * for the unit it opens, and flush closes the last unit the same way. Boundary and key-frame state
 * live in the shared picState, while parameter-set and SEI buffers collect unit bytes.
 * createTracks must run before any bytes arrive, and startPacket sets the time stamped on later
 * units.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Collections;

/** Parses a continuous HEVC byte stream and extracts individual frames. */
public final class HevcSampleReader implements ElementaryStreamReader {
    public final TsSectionReader payloadReader;

    /**
     * The same array is passed to every start-code search, so its contents carry from one consume
     * call to the next.
     */
    public final boolean[] prefixFlags;
    /**
     * These buffers collect units of types 32, 33 and 34, and they are fed only while configured
     * is false.
     */
    public final NalUnitBuffer vpsUnit;
    public final NalUnitBuffer spsUnit;
    public final NalUnitBuffer ppsUnit;
    public final NalUnitBuffer prefixSeiUnit;
    public final NalUnitBuffer suffixSeiUnit;

    public String trackId;
    public TrackOutput trackOutput;
    public boolean configured;
    /**
     * Running count of every byte passed to consume, used to turn an offset in the current chunk
     * into a position in the whole stream.
     */
    public long totalBytes;
    public long pendingTimeUs;
    public BufferedSampleWriter picState;

    public final ParsableBytes seiBuffer;

    public HevcSampleReader(TsSectionReader payloadReader) {
        this.payloadReader = payloadReader;
        prefixFlags = new boolean[3];
        vpsUnit = new NalUnitBuffer(32);
        spsUnit = new NalUnitBuffer(33);
        ppsUnit = new NalUnitBuffer(34);

        prefixSeiUnit = new NalUnitBuffer(39);
        suffixSeiUnit = new NalUnitBuffer(40);

        pendingTimeUs = -9223372036854775807L;
        seiBuffer = new ParsableBytes();
    }

    @Override
    public final void consume(ParsableBytes data) {
        // trackOutput is set by createTracks, so a call before it fails here with
        // NullPointerException.
        Preconditions.checkNotNull(trackOutput); // Ensure track is initialized
        String ignored = EmptyStringUtils.EMPTY;
        int offset;
        byte[] dataArray;
        while (data.bytesLeft() > 0) {
            offset = data.position;
            final int limit = data.limit;

            dataArray = data.data;
            // The whole chunk is counted before scanning, so totalBytes marks the end of the
            // chunk, and positions are found by subtracting the distance to that end.
            totalBytes += (long) data.bytesLeft();
            trackOutput.sampleData(data.bytesLeft(), data);

            while (offset < limit) {
                int nalUnitOffset;

                nalUnitOffset = androidx.media3.container.a.b(dataArray, offset, limit, prefixFlags);

                // The search result equal to limit is taken as no further start code. The
                // remaining bytes then go to the unit still open, which stays open for the next
                // chunk.
                if (nalUnitOffset == limit) {
                    appendNalBytes(dataArray, offset, limit);
                    return;
                }

                // The type is bits 1 to 6 of the header byte after a three-byte start code. For
                // example, header byte 0x40 gives (0x40 & 0x7E) >> 1 = 32.
                int nalUnitType = (dataArray[nalUnitOffset + 3] & 0x7E) >> 1;
                int lengthBeforeNalUnit;

                if (nalUnitOffset > 0 && dataArray[nalUnitOffset - 1] == 0x00) {
                    // The start code is the four-byte sequence 0, 0, 0, 1.
                    nalUnitOffset--;
                    lengthBeforeNalUnit = 4;
                } else {
                    // The start code is the three-byte sequence 0, 0, 1.
                    lengthBeforeNalUnit = 3;
                }

                int lengthToNalUnit = nalUnitOffset - offset;
                if (lengthToNalUnit > 0) {
                    appendNalBytes(dataArray, offset, nalUnitOffset);
                }

                int lengthFromNalUnit = limit - nalUnitOffset;
                // Example: with totalBytes at 500 after a 100-byte chunk and the start code 40
                // bytes before limit, the boundary is at stream position 460.
                long absolutePosition = totalBytes - lengthFromNalUnit;

                // The open unit is closed before the new one starts. A negative distance, where
                // the start code begins before offset, is passed as a positive discardPadding;
                // otherwise 0 is passed.
                endNalUnit(lengthFromNalUnit, lengthToNalUnit < 0 ? -lengthToNalUnit : 0, absolutePosition, pendingTimeUs);
                startNalUnit(lengthFromNalUnit, nalUnitType, absolutePosition, pendingTimeUs);

                // Scanning resumes at the header byte, so the next appended range begins with the
                // new unit's header.
                offset = nalUnitOffset + lengthBeforeNalUnit;
            }
        }
    }

    @Override
    public final void flush() {
        Preconditions.checkNotNull(trackOutput); // Ensure track is initialized
        String ignored = EmptyStringUtils.EMPTY;
        TsSectionReader h265Reader = payloadReader;
        SampleTimeTracker sampleTimeTracker = h265Reader.seiQueue;
        sampleTimeTracker.trimTo(0);
        endNalUnit(0, 0, totalBytes, pendingTimeUs);
        // Type 48 is at least 32 and not 40, so a waiting sample is emitted under the same
        // conditions as at a real boundary. It does not open a parameter-set prefix.
        startNalUnit(0, 48, totalBytes, pendingTimeUs);
    }

    @Override
    public final void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
        // The id generator is advanced first, and each id read is preceded by its uninitialized
        // check.
        idGenerator.generateNewId();
        idGenerator.maybeThrowUninitializedError();
        trackId = idGenerator.formatId;
        idGenerator.maybeThrowUninitializedError();
        TrackOutput output = extractorOutput.track(idGenerator.trackId, 2);
        trackOutput = output;
        // picState wraps the new output, and appendNalBytes, startNalUnit and endNalUnit
        // dereference it.
        picState = new BufferedSampleWriter(output);
        payloadReader.createTracks(extractorOutput, idGenerator);
    }

    @Override
    public final void reset() {
        totalBytes = 0L;
        pendingTimeUs = -9223372036854775807L;
        androidx.media3.container.a.a(prefixFlags);
        vpsUnit.reset();
        spsUnit.reset();
        ppsUnit.reset();
        prefixSeiUnit.reset();
        suffixSeiUnit.reset();
        TsSectionReader h265Reader = payloadReader;
        SampleTimeTracker sampleTimeTracker = h265Reader.seiQueue;
        sampleTimeTracker.trimTo(0);
        // picState is still null before createTracks, so its five boundary flags are cleared only
        // once it exists.
        BufferedSampleWriter p = picState;
        if (p != null) {
            p.isEnded = false;
            p.isStarted = false;
            p.isPaused = false;
            p.isFlushing = false;
            p.isDiscontinuous = false;
        }
    }

    @Override
    public final void startPacket(int flags, long pesTimeUs) {
        pendingTimeUs = pesTimeUs;
    }

    /** Feeds bytes of the current NAL unit to the sample writer and the pending NAL unit buffers. */
    public final void appendNalBytes(byte[] data, int startOffset, int endOffset) {
        BufferedSampleWriter p = picState;
        // Armed by startNalUnit for slice units, isEnded asks for the first byte after the
        // two-byte NAL header. That byte is at startOffset + 2, shifted back by the bytes already
        // seen in earlier calls.
        if (p.isEnded) {
            int headerOffset = startOffset + 2 - p.pendingSampleSize;
            if (headerOffset < endOffset) {
                p.isStarted = (data[headerOffset] & 0x80) != 0;
                p.isEnded = false;
            } else {
                // The byte lies past this range, so the range length is added to
                // pendingSampleSize. For example, one byte here makes the next call read at
                // startOffset + 1.
                p.pendingSampleSize += endOffset - startOffset;
            }
        }
        if (!configured) {
            vpsUnit.appendToNalUnit(data, startOffset, endOffset);
            spsUnit.appendToNalUnit(data, startOffset, endOffset);
            ppsUnit.appendToNalUnit(data, startOffset, endOffset);
        }
        prefixSeiUnit.appendToNalUnit(data, startOffset, endOffset);
        suffixSeiUnit.appendToNalUnit(data, startOffset, endOffset);
    }

    /** Called when the start of a NAL unit is encountered. */
    public final void startNalUnit(int lengthFromNalUnit, int nalUnitType, long absolutePosition, long pendingTimeUs) {
        BufferedSampleWriter p = picState;
        boolean wasConfigured = configured;
        // Every unit start clears the per-unit flags and records the boundary's time and stream
        // position. bytesCount later sizes the sample that ends here.
        p.isStarted = false;
        p.isPaused = false;
        p.lastSampleTimeUs = pendingTimeUs;
        p.pendingSampleSize = 0;
        p.bytesCount = absolutePosition;

        // Types 32 and above, except the suffix SEI (40), end the current sample.
        if (nalUnitType >= 32 && nalUnitType != 40) {
            // A sample waiting since the last boundary is emitted only after the format has been
            // sent, which happens when configured is set. The wait is cleared in either case.
            if (p.isFlushing && !p.isDiscontinuous) {
                if (wasConfigured) {
                    p.emitPendingSample(lengthFromNalUnit);
                }
                p.isFlushing = false;
            }
            // Parameter sets (32 to 35) and the prefix SEI (39) open a new prefix.
            if ((32 <= nalUnitType && nalUnitType <= 35) || nalUnitType == 39) {
                // isPaused is true only for the first unit of such a prefix. isDiscontinuous then
                // stays set until endNalUnit sees a starting slice.
                p.isPaused = !p.isDiscontinuous;
                p.isDiscontinuous = true;
            }
        }
        // Types 16 to 21 are the HEVC random access point types, and endNalUnit copies this flag
        // into keyFrame.
        p.hasPendingSample = nalUnitType >= 16 && nalUnitType <= 21;

        // Slice types 0 to 9 and 16 to 21 arm appendNalBytes. For example, type 1 sets isEnded but
        // not hasPendingSample, type 19 sets both, and type 33 sets neither.
        p.isEnded = p.hasPendingSample || nalUnitType <= 9;

        if (!configured) {
            vpsUnit.startNalUnit(nalUnitType);
            spsUnit.startNalUnit(nalUnitType);
            ppsUnit.startNalUnit(nalUnitType);
        }

        prefixSeiUnit.startNalUnit(nalUnitType);
        suffixSeiUnit.startNalUnit(nalUnitType);
    }

    /** Called when the end of a NAL unit is encountered. */
    public final void endNalUnit(int lengthFromNalUnit, int discardPadding, long absolutePosition, long pendingTimeUs) {
        SampleTimeTracker sampleTimeTracker = payloadReader.seiQueue;
        BufferedSampleWriter p = picState;
        boolean wasConfigured = configured;
        // After a prefix, the first starting slice does not begin another sample. It only sets
        // keyFrame and clears isDiscontinuous.
        if (p.isDiscontinuous && p.isStarted) {
            p.keyFrame = p.hasPendingSample;
            p.isDiscontinuous = false;
        } else if (p.isPaused || p.isStarted) {
            if (wasConfigured && p.isFlushing) {
                // The argument is lengthFromNalUnit plus the bytes since bytesCount. For example,
                // bytesCount 1000, absolutePosition 1460 and lengthFromNalUnit 40 give 500.
                p.emitPendingSample(lengthFromNalUnit + (int) (absolutePosition - p.bytesCount));
            }
            // The boundary's position, time and key-frame state become the pending sample's, and
            // isFlushing lets the next boundary emit it.
            p.bytesAtLastFlush = p.bytesCount;
            p.timestampUs = p.lastSampleTimeUs;
            p.keyFrame = p.hasPendingSample;
            p.isFlushing = true;
        }

        if (!configured) {
            vpsUnit.endNalUnit(discardPadding);
            spsUnit.endNalUnit(discardPadding);
            ppsUnit.endNalUnit(discardPadding);
            if (vpsUnit.isCompleted && spsUnit.isCompleted && ppsUnit.isCompleted) {
                String trackId = this.trackId;

                int vpsLen = vpsUnit.nalLength;
                // The initialization data holds VPS, SPS and PPS back to back, in that order, as
                // one entry.
                byte[] data = new byte[spsUnit.nalLength + vpsLen + ppsUnit.nalLength];
                System.arraycopy(vpsUnit.nalData, 0, data, 0, vpsLen);
                System.arraycopy(spsUnit.nalData, 0, data, vpsUnit.nalLength, spsUnit.nalLength);
                System.arraycopy(
                        ppsUnit.nalData, 0, data, vpsUnit.nalLength + spsUnit.nalLength, ppsUnit.nalLength);

                // The SPS bytes from index 3 go to androidx.media3.container.a.i, and fields of
                // its result fill the format builder below.
                androidx.media3.container.a.a_2 spsDataDecoder =
                        androidx.media3.container.a.i(spsUnit.nalData, 3, spsUnit.nalLength, /* vpsNalData= */ null);

                VideoCodecConfig codecConfig = spsDataDecoder.b;
                // The codecs string is built only when the result carries a codec config;
                // otherwise it stays null.
                String codecs =
                        codecConfig != null
                                ? androidx.media3.common.util.b.a(
                                        codecConfig.generalProfileSpace,
                                        codecConfig.generalTierFlag,
                                        codecConfig.generalProfileIdc,
                                        codecConfig.generalProfileCompatibilityFlags,
                                        codecConfig.constraintBytes,
                                        codecConfig.generalLevelIdc)
                                : null;

                androidx.media3.common.b.a builder = new androidx.media3.common.b.a();
                builder.a = trackId;
                builder.n = MimeTypes.normalizeMimeType("video/mp2t");
                builder.o = MimeTypes.normalizeMimeType("video/hevc");
                builder.k = codecs;
                builder.v = spsDataDecoder.f;
                builder.w = spsDataDecoder.g;
                builder.y = spsDataDecoder.h;
                builder.z = spsDataDecoder.i;
                builder = builder.b(
                        new androidx.media3.common.a(
                                spsDataDecoder.l,
                                spsDataDecoder.m,
                                spsDataDecoder.n,
                                null,
                                spsDataDecoder.d + 8,
                                spsDataDecoder.e + 8));
                builder.D = spsDataDecoder.j;
                builder.q = spsDataDecoder.k;
                builder.H = spsDataDecoder.a + 1;
                builder.r = Collections.singletonList(data);
                androidx.media3.common.b track = builder.a();

                trackOutput.format(track);

                // The format's r must differ from -1, or checkState throws IllegalStateException.
                // That value sets the SEI queue's maximum size.
                Preconditions.checkState(track.r != -1);
                sampleTimeTracker.setMaxSize(track.r);

                // Setting this stops parameter-set collection, so the format is built only once.
                configured = true;
            }
        }
        // Each completed SEI unit is copied into the shared seiBuffer and consumed at once, so
        // prefix data is used before suffix data overwrites it. The first 5 bytes are skipped.
        if (prefixSeiUnit.endNalUnit(discardPadding)) {
            int unescapedLength =
                    androidx.media3.container.a.m(prefixSeiUnit.nalLength, prefixSeiUnit.nalData);
            seiBuffer.reset(unescapedLength, prefixSeiUnit.nalData);
            seiBuffer.skipBytes(5);
            sampleTimeTracker.consume(pendingTimeUs, seiBuffer);
        }

        if (suffixSeiUnit.endNalUnit(discardPadding)) {
            int unescapedLength =
                    androidx.media3.container.a.m(suffixSeiUnit.nalLength, suffixSeiUnit.nalData);
            seiBuffer.reset(unescapedLength, suffixSeiUnit.nalData);
            seiBuffer.skipBytes(5);
            sampleTimeTracker.consume(pendingTimeUs, seiBuffer);
        }
    }
}
