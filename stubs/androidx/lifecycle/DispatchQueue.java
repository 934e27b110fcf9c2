// Stand-in for androidx.lifecycle's DispatchQueue (lifecycle is not a dependency): nothing pauses
// it here, so a dispatched runnable runs at once.
package androidx.lifecycle;

public final class DispatchQueue {
    public static void a(DispatchQueue dispatchQueue, Runnable runnable) {
        runnable.run();
    }
}
