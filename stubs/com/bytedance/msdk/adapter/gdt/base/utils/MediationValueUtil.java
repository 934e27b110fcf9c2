// Stand-in for GroMore's MediationValueUtil (the mediation SDK is not here): typed reads of mediation values.
package com.bytedance.msdk.adapter.gdt.base.utils;

import java.util.function.Function;

public final class MediationValueUtil {
    private MediationValueUtil() {
    }

    public static <T> T objectValue(Object value, Class<T> cls, T defaultValue) {
        return cls.isInstance(value) ? cls.cast(value) : defaultValue;
    }

    public static Function covertToFunction(Object value) {
        return value instanceof Function ? (Function) value : null;
    }
}
