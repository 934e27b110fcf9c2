/*
 * Holds the running Java major version, computed once at class load; the class can't be
 * instantiated.
 */
package app.util;

import com.google.gson.internal.JavaVersion;

/**
 * Major version of the running Java, e.g. 8 or 17.
 */
public final class RuntimeVersion {

	public static final int majorJavaVersion = JavaVersion.getMajorJavaVersion();

	private RuntimeVersion() {
	}
}
