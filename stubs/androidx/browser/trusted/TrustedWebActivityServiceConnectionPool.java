// Stand-in for androidx.browser's TrustedWebActivityServiceConnectionPool (browser is not a
// dependency): the connections by scope, and the R8 lambda that forgets one.
package androidx.browser.trusted;

import android.net.Uri;

import java.util.HashMap;

public final class TrustedWebActivityServiceConnectionPool {
    public final HashMap<Uri, Object> connections = new HashMap<>();

    public static void a(TrustedWebActivityServiceConnectionPool pool, Uri scope) {
        pool.connections.remove(scope);
    }
}
