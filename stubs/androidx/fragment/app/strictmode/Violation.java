// Stand-in for androidx.fragment's strict-mode Violation (fragment is not a dependency).
package androidx.fragment.app.strictmode;

/**
 * Concrete and without a fragment, unlike the library's abstract Violation.
 */
public class Violation extends RuntimeException {
}
