package unnamed;

import java.util.LinkedHashMap;

/**
 * A copy of an {@link androidx.lifecycle.viewmodel.a}.
 */
public final class ViewModelStateCopy extends androidx.lifecycle.viewmodel.a {
	/**
	 * Creates a new store holding all values of the given store.
	 *
	 * @param oldStore The old store to copy.
	 */
	public ViewModelStateCopy(androidx.lifecycle.viewmodel.a oldStore) {
		super();
		oldStore.getClass();
		LinkedHashMap oldMap = oldStore.a;
		// Entries are added in the iteration order of oldStore's map.
		a.putAll(oldMap);
	}

	/**
	 * Creates a copy of the default store.
	 */
	public ViewModelStateCopy(int unused) {
		// The int argument is ignored.
		this(DefaultStore.INSTANCE);
	}
}
