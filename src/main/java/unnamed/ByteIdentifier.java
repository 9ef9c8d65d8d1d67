/*
 * Subclass that hands its single byte to ByteTaggedBase and adds nothing else.
 */
package unnamed;

public final class ByteIdentifier extends ByteTaggedBase {

	public ByteIdentifier(byte v) {
		super(v);
	}
}
