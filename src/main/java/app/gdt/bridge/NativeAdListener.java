/*
 * Adds only a constructor that limits the item to NativeAdItemHolder; all event handling is
 * inherited.
 */
package app.gdt.bridge;

/**
 * Events of a GDT native ad (NativeAdItemHolder): they go to the item's mediation callback as
 * NativeAdCallback sends them.
 */
public final class NativeAdListener extends NativeAdCallback {
    public NativeAdListener(NativeAdItemHolder item) {
        super(item);
    }
}
