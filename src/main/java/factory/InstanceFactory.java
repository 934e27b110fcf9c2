/*
 * A single-method supplier that returns an untyped object.
 */
package factory;

/**
 * Makes an instance of a type Gson has no constructor for.
 */
public interface InstanceFactory {
    Object create();
}
