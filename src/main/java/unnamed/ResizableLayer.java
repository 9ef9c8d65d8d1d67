/*
 * Layer with max lines, packed size and position, and offset conversion.
 */
package unnamed;

public interface ResizableLayer extends LayerBase {

    int getMaxLines();

    long getPackedSize();

    long getPackedPosition();

    long convertOffset(long offset);
}
