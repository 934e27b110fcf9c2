/*
 * Supplies a value through its single no-argument get method.
 */
package app.util;

public interface Provider {
	Object get();
}
