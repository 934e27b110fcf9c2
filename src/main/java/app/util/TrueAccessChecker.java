/*
 * Fallback checker that reports every access as allowed, whatever the arguments.
 */
package app.util;

import java.lang.reflect.AccessibleObject;

public final class TrueAccessChecker extends AccessChecker {

	@Override
	public final boolean canAccess(Object object, AccessibleObject accessibleObject) {
		return true;
	}
}
