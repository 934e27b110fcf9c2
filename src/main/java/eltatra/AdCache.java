/*
 * Keeps one process-wide pair of maps, for feed ads and for draw-feed ads, from an Integer key to
 * the loaded ad object. INSTANCE is created when the class loads.
 */
package eltatra;

import java.util.HashMap;

/**
 * Loaded feed and draw-feed ads, by the hash code handed to Flutter, for the views shown later.
 */
public final class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    public final HashMap<Integer, Object> eltaTra = new HashMap<>();
    public final HashMap<Integer, Object> drawEltaTra = new HashMap<>();

    public static AdCache getInstance() {
        return INSTANCE;
    }
}
