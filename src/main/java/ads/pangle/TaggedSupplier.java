package ads.pangle;

import plugin.AdHost;

import java.util.function.Supplier;

/**
 * Reads the current value of its target. Kind 0 expects a PangleAdHost; any other kind expects an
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
            case 0: return ((PangleAdHost) target).current;
            default: return (Object) ((AdHost) target).current;
        }
        
    }
}
