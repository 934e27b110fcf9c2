package core;

/**
 * An ad adapter made by an AdAdapterFactory.
 */
public interface AdAdapter {
}
