/*
 * Holds what a bitmap loader needs, taken from a builder: a cache over the builder's data source,
 * the decode options, a byte limit and an executor.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.util.concurrent.ListeningExecutorService;

public final class BitmapLoader {
    public final ListeningExecutorService executor;
    public final BinaryDataCache cache;
    /**
     * Suppliers.memoize creates the default executor on the first get and returns that same
     * instance to every loader built without its own executor.
     */
    public static final Supplier DEFAULT_EXECUTOR_SUPPLIER = Suppliers.memoize(new SupplierLambda((byte) 1));
    public final BitmapFactory.Options decodeOptions;
    public final int maxBytes;

    public BitmapLoader(BitmapLoaderBuilder builder) {
        this.cache = new BinaryDataCache(builder.dataSource);
        ListeningExecutorService configuredExecutor = builder.executorService;
        this.executor = configuredExecutor == null
                ? Preconditions.checkNotNull((ListeningExecutorService) DEFAULT_EXECUTOR_SUPPLIER.get())
                : configuredExecutor;
        this.decodeOptions = builder.options;
        this.maxBytes = builder.maxBytes;
    }
}
