/*
 * Fixed-size header of four values that read loads from a file and write stores to one in the same
 * field order, with value equality over all four fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class CacheHeader {
	/**
	 * Reads two ints and then two longs, big-endian as DataInputStream defines, so a valid file
	 * holds at least 24 bytes; a shorter one ends in EOFException, and bytes after the header are
	 * ignored.
	 */
	public static CacheHeader read(File file) throws IOException {
		DataInputStream stream = new DataInputStream(new FileInputStream(file));
		try {
			int version = stream.readInt();
			int count = stream.readInt();
			long timestamp = stream.readLong();
			long size = stream.readLong();
			CacheHeader result = new CacheHeader(version, count, timestamp, size);
			stream.close();
			return result;
		} catch (Throwable t) {
			try {
				stream.close();
			} catch (Throwable ignored) {
				t.addSuppressed(ignored);
			}
			throw t;
		}
	}

	public final boolean equals(Object other) {
		if (this == other)
			return true;
		if (other != null && other instanceof CacheHeader) {
			CacheHeader that = (CacheHeader) other;
			// Compares all four fields, matching hashCode, which hashes the same four.
			return this.count == that.count && this.timestamp == that.timestamp && this.version == that.version && this.size == that.size;
		}
		return false;
	}

	public final int hashCode() {
		return Objects.hash(this.count, this.timestamp, this.version, this.size);
	}

	public final void write(File file) throws IOException {
		// The boolean result of delete is ignored, so a file that does not exist yet is no error.
		file.delete();
		DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
		try {
			// Field order must match read exactly: version, count, timestamp, size.
			stream.writeInt(this.version);
			stream.writeInt(this.count);
			stream.writeLong(this.timestamp);
			stream.writeLong(this.size);
			stream.close();
		} catch (Throwable t) {
			try {
				stream.close();
			} catch (Throwable ignored) {
				t.addSuppressed(ignored);
			}
			throw t;
		}
	}

	public CacheHeader(int version, int count, long timestampMillis, long size) {
		this.version = version;
		this.count = count;
		this.timestamp = timestampMillis;
		this.size = size;
	}

	public final int version;
	public final int count;
	public final long timestamp;
	public final long size;
}
