/*
 * Metadata frame with the fixed id "----" and three string fields, compared and hashed by value;
 * equals dereferences all three fields of the receiver, so null fields make it throw.
 */
package unnamed;

public final class FreeformFrame extends MetadataFrame {
    public final String domain;
    public final String description;
    public final String name;

    public FreeformFrame(String domainValue, String descValue, String nameVal) {
        super("----");

        this.domain = domainValue;
        this.description = descValue;
        this.name = nameVal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null) {
            Class<?> otherClass = obj.getClass();
            // Exact class match, so other MetadataFrame types are never equal even with matching
            // strings.
            if (FreeformFrame.class == otherClass) {
                FreeformFrame freeformFrame2 = (FreeformFrame) obj;
                return this.description.equals(freeformFrame2.description) &&
                       this.domain.equals(freeformFrame2.domain) &&
                       this.name.equals(freeformFrame2.name);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from 527 and folds in domain, then description, with multiplier 31, then adds the
        // name's hash.
        int result = Errors.mixHash(527, this.domain, 31);
        result = Errors.mixHash(result, this.description, 31);
        result = this.name.hashCode() + result;
        return result;
    }

    @Override
    public final String toString() {
        // Starts with the inherited id and leaves out name.
        return new StringBuilder(this.id).append(": domain=").append(this.domain).append(", description=").append(this.description).toString();
    }
}
