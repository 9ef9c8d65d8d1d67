/*
 * Holds two shared static values, each built once by androidx.compose.runtime.k.c from its own
 * default-value lambda.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final androidx.compose.runtime.a0 defaultFloatSpec = androidx.compose.runtime.k.c(null, new DefaultValueLambda((byte) 10), 1, null);
    public static final androidx.compose.runtime.a0 defaultColorSpec = androidx.compose.runtime.k.c(null, DefaultValueProvider.INSTANCE, 1, null);
}
