package base;

/**
 * Base of the factories that make their product on demand.
 */
public abstract class LazyFactory {
}
