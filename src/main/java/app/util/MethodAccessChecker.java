/*
 * Checks access through a reflected canAccess method, called on the AccessibleObject with the
 * candidate object as its argument.
 */
package app.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public final class MethodAccessChecker extends AccessChecker {

	public final Method canAccess;

	public MethodAccessChecker(Method canAccess) {
		this.canAccess = canAccess;
	}

	@Override
	public final boolean canAccess(Object object, AccessibleObject accessibleObject) {
		try {
			return (Boolean) this.canAccess.invoke(accessibleObject, object);
		} catch (Exception e) {
			// Any reflection failure is rethrown unchecked, with the original exception kept as
			// the cause.
			throw new RuntimeException("Failed invoking canAccess", e);
		}
	}
}
