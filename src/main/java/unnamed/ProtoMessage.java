/*
 * Abstract base for messages that report their serialized size through a Schema and write
 * themselves to an OutputWriter.
 */
package unnamed;

import java.io.IOException;

public abstract class ProtoMessage {

    protected int memoizedHashCode;

    public abstract int computeSerializedSize(Schema visitor);

    public abstract void writeTo(OutputWriter output) throws IOException;
}
