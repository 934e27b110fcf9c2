/*
 * Creates objects of a given class without running its constructors, through one shared instance.
 */
package app.util;

import com.google.gson.internal.UnsafeAllocator;

/**
 * Builds an instance without calling any constructor, so classes without a no-argument
 * constructor can be created. Fails for interfaces and abstract classes, naming the type.
 */
public final class ObjectAllocator {

	public static final ObjectAllocator instance = new ObjectAllocator();

	public final Object allocate(Class type) throws Exception {
		try {
			// No constructor or field initializer runs, so every field holds its type's default
			// value, such as null, 0 or false.
			return UnsafeAllocator.INSTANCE.newInstance(type);
		} catch (AssertionError e) {
			// Gson reports an interface or abstract class as an AssertionError; callers catch Exception.
			throw new UnsupportedOperationException(e.getMessage(), e);
		}
	}
}
