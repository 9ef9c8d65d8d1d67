/*
 * Holds the bytes and MediaHeader taken by cast from a ParseBuilder's fields.
 */
package unnamed;

public final class ParsedPayload {
    public final byte[] bytes;
    public final MediaHeader header;

    public ParsedPayload(ParseBuilder parseBuilder) {
        this.bytes = (byte[])parseBuilder.bytes;
        this.header = (MediaHeader)parseBuilder.header;
    }
}
