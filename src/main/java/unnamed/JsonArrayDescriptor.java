/*
 * Singleton serial descriptor for a JSON array. It names itself
 * kotlinx.serialization.json.JsonArray and reports list kind, and it forwards element name, index,
 * annotation and descriptor queries to a list descriptor built over the JSON element descriptor.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

import java.util.List;
import java.util.Objects;

public final class JsonArrayDescriptor implements SerialDescriptor {
    public static final JsonArrayDescriptor INSTANCE = new JsonArrayDescriptor();
    public static final String SERIAL_NAME;
    public final ListDescriptor delegate;

    static {
        SERIAL_NAME = "kotlinx.serialization.json.JsonArray";
    }

    public JsonArrayDescriptor() {
        JsonElementCodec codec = JsonElementCodec.INSTANCE;
        // requireNonNull throws NullPointerException if the element descriptor is null. This runs
        // while the static INSTANCE is being initialised.
        this.delegate = new ListDescriptor(Objects.requireNonNull(JsonElementCodec.descriptor));
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int getElementIndex(String str) {
        // str.getClass() throws NullPointerException for a null name before anything is delegated.
        str.getClass();
        return delegate.getElementIndex(str);
    }

    @Override
    public int getElementsCount() {
        // The element count is fixed at 1 rather than taken from the delegate.
        return 1;
    }

    @Override
    public String getElementName(int i) {
        return delegate.getElementName(i);
    }

    @Override
    public List getElementAnnotations(int i) {
        return delegate.getElementAnnotations(i);
    }

    @Override
    public SerialDescriptor getElementDescriptor(int i) {
        return delegate.getElementDescriptor(i);
    }

    @Override
    public List getAnnotations() {
        return kotlin.collections.j.h();
    }

    @Override
    public DescriptorKind getKind() {
        return CollectionKinds.LIST;
    }

    @Override
    public String getSerialName() {
        return SERIAL_NAME;
    }

    @Override
    public boolean i() {
        return false;
    }
}
