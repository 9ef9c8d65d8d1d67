/*
 * A Callbacks implementation that declares no members of its own.
 */
package unnamed;

public final class NoOpImpl implements Callbacks {}
