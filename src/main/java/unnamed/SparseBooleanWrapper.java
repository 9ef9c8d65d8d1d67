/*
 * Wraps a SparseBooleanArray so instances compare and hash through the wrapped array's own equals
 * and hashCode.
 */
package unnamed;

import android.util.SparseBooleanArray;

public final class SparseBooleanWrapper
{
    public final SparseBooleanArray array;
    
    public SparseBooleanWrapper(final SparseBooleanArray array) {
        this.array = array;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SparseBooleanWrapper)) {
            return false;
        }
        final SparseBooleanWrapper sparseBooleanWrapper = (SparseBooleanWrapper)o;
        return this.array.equals(sparseBooleanWrapper.array);
    }
    
    @Override
    public final int hashCode() {
        // Hashing the array keeps the hash in step with the array-based equals.
        return this.array.hashCode();
    }
}
