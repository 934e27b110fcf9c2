// Stand-in for androidx.window's ExtensionEmbeddingBackend (window is not a dependency): the split
// listener wrapper and its R8 lambda that hands the split list on.
package androidx.window.embedding;

import androidx.core.util.Consumer;

import java.util.ArrayList;

public final class ExtensionEmbeddingBackend {
    public static final class SplitListenerWrapper {
        public final Consumer<ArrayList> callback;

        /**
         * Library's wrapper also filters by activity, skips repeats, uses executor.
         */
        public SplitListenerWrapper(Consumer<ArrayList> callback) {
            this.callback = callback;
        }

        public static void a(SplitListenerWrapper wrapper, ArrayList splits) {
            wrapper.callback.accept(splits);
        }
    }
}
