/*
 * Holds one int size, fixed at construction and never changed.
 */
package pool;

public final class ThreadPoolHolder {
    public final int size;

    public ThreadPoolHolder(int size) {
        this.size = size;
    }
}
