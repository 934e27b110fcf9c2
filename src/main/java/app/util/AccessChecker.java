/*
 * Decides once, at class load, how reflective access is checked, based on the Java version and
 * whether the canAccess method is found.
 */
package app.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public abstract class AccessChecker {

	public static final AccessChecker DEFAULT;

	static {
		// AccessibleObject.canAccess only exists from Java 9 on; otherwise every access is allowed.
		Method method = null;
		try {
			if (RuntimeVersion.majorJavaVersion >= 9) {
				method = AccessibleObject.class.getDeclaredMethod("canAccess", Object.class);
			} else {
				method = null;
			}
		} catch (NoSuchMethodException e) {
			method = null;
		}
		DEFAULT = method == null ? new TrueAccessChecker() : new MethodAccessChecker(method);
	}

	/**
	 * Returns whether accessibleObject may be used with object as its receiver.
	 */
	public abstract boolean canAccess(Object object, AccessibleObject accessibleObject);
}
