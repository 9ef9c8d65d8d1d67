package unnamed;

public abstract class ExtensionRegistryLoader {
    /** ExtensionRegistry class, or null when it is not available. */
    public static final Class extensionRegistryClass;

    static {
        Class clazz = null;
        // Looked up by name, so a missing class leaves the field null instead of failing class
        // initialization.
        try {
            clazz = Class.forName("androidx.datastore.preferences.protobuf.ExtensionRegistry");
        } catch (final ClassNotFoundException e) {
            // ignore
        }
        extensionRegistryClass = clazz;
    }
}
