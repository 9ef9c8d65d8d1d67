/*
 * Base capability whose two checks both answer false; subclasses override them to report support.
 */
package unnamed;

public abstract class OptionalCapability {

    public boolean isSupported() {
        return false;
    }

    public boolean isSupportedFor(int[] formats) {
        return false;
    }

}
