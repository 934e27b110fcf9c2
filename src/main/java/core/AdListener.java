package core;

/**
 * The listener an adapter reports its ad's events to.
 */
public interface AdListener {
}
