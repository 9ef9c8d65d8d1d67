/*
 * Holds a name tagged with a byte kind. It serves as four fixed constants, as a Dolby Vision codec
 * string parsed from bytes, and as a query whose name SqliteWrapper passes on as SQL text. Of the
 * script-isolate methods, isSupported returns false, setLogger and close do nothing, and the three
 * callback and evaluation methods throw IllegalStateException naming the profile.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class CodecProfile implements ScriptIsolateState, SqlQuery {
    public static final CodecProfile FLAT = new CodecProfile("FLAT", (byte) 0);
    public static final CodecProfile HALF_OPENED = new CodecProfile("HALF_OPENED", (byte) 0);
    public static final CodecProfile FOLD = new CodecProfile("FOLD", (byte) 1);
    public static final CodecProfile HINGE = new CodecProfile("HINGE", (byte) 1);

    public final byte kind;
    public final String name;

    public CodecProfile(String name, byte mode) {
        this.kind = mode;
        this.name = name;
    }

    // Builds a Dolby Vision codec string from the profile and level bits.
    public static CodecProfile parseDolbyVision(ParsableBytes byteArrayParser) {
        // The first two bytes are skipped; profile and level are read from the next two.
        byteArrayParser.skipBytes(2);
        int byte1 = byteArrayParser.readUnsignedByte();
        // The top seven bits of the byte give the profile, and its low bit becomes bit 5 of the
        // level.
        int profile = byte1 >> 1;
        // Example: bytes 0x10 then 0x30 give profile 16>>1 = 8 and level (0<<5) | (48>>3 & 31) =
        // 6.
        int level = ((byte1 & 1) << 5) | ((byteArrayParser.readUnsignedByte() >> 3) & 31);
        String str;
        if (profile == 4 || profile == 5 || profile == 7 || profile == 8) {
            str = "dvhe";
        } else {
            if (profile == 9) {
                str = "dvav";
            } else {
                // Any profile outside 4, 5, 7, 8, 9 or 10 is unsupported, and the method returns
                // null.
                if (profile != 10) {
                    return null;
                }
                str = "dav1";
            }
        }
        // Both numbers are zero-padded to two digits, so profile 8 and level 6 give "dvhe.08.06".
        str = str + "." + (profile < 10 ? "0" : "") + profile + "." + (level < 10 ? "0" : "") + level;
        // Kind 2 makes toString fall back to Object.toString rather than print the codec string.
        return new CodecProfile(str, (byte) 2);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void setLogger(SqliteWrapper iLogger) {
    }

    @Override
    public final void close() {
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void setConsoleCallback2(Executor executor, androidx.javascriptengine.e consoleCallback) {
        throw new IllegalStateException("Calling setConsoleCallback() when ".concat(name));
    }

    @Override
    public final void addOnTerminatedCallback2(Executor executor, androidx.core.util.a callback) {
        throw new IllegalStateException("Calling addOnTerminatedCallback() when ".concat(name));
    }

    @Override
    public final ListenableFuture evaluateJavaScriptAsync2(String code) {
        throw new IllegalStateException("Calling evaluateJavaScriptAsync() when ".concat(name));
    }

    @Override
    public final String toString() {
        byte kind = this.kind;
        String name = this.name;
        // Only kinds 0, 1 and 6 print the name; kinds 2 and 4, made elsewhere in this code, do
        // not.
        switch (kind) {
            case 0:
            case 1:
                return name;
            case 6:
                return "<" + name + ">";
            default:
                return super.toString();
        }
    }
}
