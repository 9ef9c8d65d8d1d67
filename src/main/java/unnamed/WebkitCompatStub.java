/*
 * Subclasses androidx.webkit.a without adding any fields or methods.
 */
package unnamed;

public final class WebkitCompatStub extends androidx.webkit.a {
}
