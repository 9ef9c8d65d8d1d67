/*
 * Builds escape tables for JSON strings and writes a string in double quotes with those escapes
 * applied.
 */
package unnamed;

public abstract class JsonEscapes {
    public static final String[] ESCAPES;

    public static final byte[] ESCAPE_FLAGS;

    static {
        String[] escapes = new String[93];

        for (int i = 0; i < 32; i++) {
            escapes[i] = "\\u" + hexDigit(i >> 12) + hexDigit(i >> 8)
                    + hexDigit(i >> 4) + hexDigit(i);
        }

        escapes[34] = "\\\"";
        escapes[92] = "\\\\";
        escapes[9] = "\\t";
        escapes[8] = "\\b";
        escapes[10] = "\\n";
        escapes[13] = "\\r";
        escapes[12] = "\\f";
        ESCAPES = escapes;

        byte[] flags = new byte[128];
        for (int i = 0; i < 32; i++) {
            flags[i] = 1;
        }
        // Apart from the 1 for control characters, a flag holds the code of the letter used in the
        // short escape, for example 116 ('t') for tab.
        flags[34] = 34;
        flags[92] = 92;
        flags[9] = 116;
        flags[8] = 98;
        flags[10] = 110;
        flags[13] = 114;
        flags[12] = 102;
        ESCAPE_FLAGS = flags;
    }

    public static final char hexDigit(int i) {
        int v = i & 15;
        return (char)(v < 10 ? 48 + v : 87 + v);
    }

    public static final void appendQuoted(StringBuilder sb, String value) {
        value.getClass();

        sb.append('"');
        int startIndex = 0;
        int length = value.length();

        for (int j = 0; j < length; j++) {
            char ch = value.charAt(j);

            // Characters at 93 or above, including all non-ASCII, are copied unchanged. Each
            // escaped character flushes the run before it, so a"b is written as "a\"b".
            if (ch < ESCAPES.length && ESCAPES[ch] != null) {
                sb.append(value, startIndex, j);
                sb.append(ESCAPES[ch]);
                startIndex = j + 1;
            }
        }

        // startIndex stays 0 only when nothing was escaped, and then the whole string is appended
        // in one call.
        if (startIndex != 0) {
            sb.append(value, startIndex, value.length());
        } else {
            sb.append(value);
        }

        sb.append('"');
    }

}
