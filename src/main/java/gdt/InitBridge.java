/*
 * Stores the given map reference as config. fromMap calls the constructor and returns the result
 * typed as Object.
 */
package gdt;

import java.util.Map;

/**
 * GDT init settings, built from the map the mediation passes in.
 */
public final class InitBridge {
    public final Map config;

    public InitBridge(Map map) {
        this.config = map;
    }

    public static Object fromMap(Map map) {
        return new InitBridge(map);
    }
}
