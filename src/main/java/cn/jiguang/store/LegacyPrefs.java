package cn.jiguang.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and removes values of the old SharedPreferences store.
 */
public final class LegacyPrefs {

    private LegacyPrefs() {}

    /** The stored value, or the key's default when absent. */
    public static <T> T read(Context context, LegacyKey<T> key) {
        SharedPreferences sp = context.getSharedPreferences(key.file, Context.MODE_PRIVATE);
        if (!sp.contains(key.name)) return key.defaultValue;
        if (key.type == Long.class) {
            return key.type.cast(sp.getLong(key.name, 0L));
        }
        return key.type.cast(sp.getString(key.name, null));
    }

    /** Removes the keys, committing each prefs file once. */
    public static void clear(Context context, LegacyKey<?>... keys) {
        Map<String, SharedPreferences.Editor> editors = new LinkedHashMap<>();
        for (LegacyKey<?> key : keys) {
            SharedPreferences.Editor editor = editors.get(key.file);
            if (editor == null) {
                editor = context.getSharedPreferences(key.file, Context.MODE_PRIVATE).edit();
                editors.put(key.file, editor);
            }
            editor.remove(key.name);
        }
        for (SharedPreferences.Editor editor : editors.values()) {
            editor.commit();
        }
    }
}
