/*
 * Mutable record pairing a pointer change with a timestamp and a consumed flag.
 */
package unnamed;

public final class PointerEventRecord extends EventRecordBase {

	public PointerEventRecord() {
		super();
	}

	public long timestamp;
	public androidx.compose.ui.input.pointer.f pointerChange;
	public boolean consumed;
}
