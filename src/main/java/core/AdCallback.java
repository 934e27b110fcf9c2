package core;

/**
 * The callback an adapter reports its results to.
 */
public interface AdCallback {
}
