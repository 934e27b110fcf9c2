package ads.pangle;

import app.ads.AdHost;

import java.util.function.Supplier;

/**
 * Reads the current value of its target. Kind 0 expects an EventStreamPlugin; any other kind expects an
 * AdHost.
 */
public final class TaggedSupplier implements Supplier {
    public final int kind;
    public final Object target;
    public TaggedSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    @SuppressWarnings("all")
    public final Object get() {
        switch (kind) {
            case 0: return ((EventStreamPlugin) target).current;
            default: return ((AdHost) target).current;
        }
        
    }
}
