/*
 * Holds one int size, fixed at construction and never changed.
 */
package config;

public final class ListConfig {
    public final int size;

    public ListConfig(int size) {
        this.size = size;
    }
}
