/*
 * Reads and deletes LegacyKey values in the private prefs file named by LegacyKey.FILE.
 */
package cn.jiguang.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and removes values of the old SharedPreferences store.
 */
public final class LegacyPrefs {

    private LegacyPrefs() {}

    /** The stored value, or the key's default when absent. */
    public static <T> T read(Context context, LegacyKey<T> key) {
        SharedPreferences sp = context.getSharedPreferences(LegacyKey.FILE, Context.MODE_PRIVATE);
        // The contains check comes first, so an absent key returns its own default rather than the
        // 0L or null passed to the getters below.
        if (!sp.contains(key.name)) return key.defaultValue;
        if (key.type == Long.class) {
            return key.type.cast(sp.getLong(key.name, 0L));
        }
        return key.type.cast(sp.getString(key.name, null));
    }

    /** Removes the keys in one commit. */
    public static void clear(Context context, LegacyKey<?>... keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LegacyKey.FILE, Context.MODE_PRIVATE).edit();
        for (LegacyKey<?> key : keys) {
            editor.remove(key.name);
        }
        // commit writes synchronously before returning, unlike apply; with no keys it still
        // commits an empty edit.
        editor.commit();
    }
}
