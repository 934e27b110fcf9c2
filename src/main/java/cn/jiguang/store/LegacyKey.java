/*
 * Describes each value of the old prefs file as a typed key, whose name, type and default
 * LegacyPrefs.read uses to fetch it and LegacyPrefs.clear uses to remove it. Each factory method
 * builds a fresh key on every call, and withDefault copies a key with another fallback.
 */
package cn.jiguang.store;

/**
 * A key of the old SharedPreferences store: key name, value type and the default read when the key
 * is absent.
 */
public final class LegacyKey<T> {

    /** The old prefs file that held the identity and the appkey. */
    static final String FILE = "cn.jiguang.sdk.prefs";

    public final String name;
    /**
     * Only Long.class is read with getLong; LegacyPrefs.read reads any other type as a String.
     */
    public final Class<T> type;
    /**
     * Returned by LegacyPrefs.read when the file lacks the name. Long keys default to 0L and
     * String keys to an empty string, so a caller can't tell an absent value from a stored
     * default.
     */
    public final T defaultValue;

    private LegacyKey(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /** The same key with another default. */
    public LegacyKey<T> withDefault(T value) {
        return new LegacyKey<>(name, type, value);
    }

    public static LegacyKey<Long> legacyUid() {
        return new LegacyKey<>("uid", Long.class, 0L);
    }

    public static LegacyKey<String> legacyRegisterId() {
        return new LegacyKey<>("registration_id", String.class, "");
    }

    public static LegacyKey<String> legacyPassword() {
        return new LegacyKey<>("password", String.class, "");
    }

    public static LegacyKey<String> legacyPasswordAlt() {
        return new LegacyKey<>("password_alt", String.class, "");
    }

    public static LegacyKey<Long> legacyRefreshTime() {
        return new LegacyKey<>("refresh_time", Long.class, 0L);
    }

    /** The appkey, encrypted with CryptoUtil. */
    public static LegacyKey<String> legacyAppKey() {
        return new LegacyKey<>("appkey_enc", String.class, "");
    }

    /** The appkey, stored plain. */
    public static LegacyKey<String> legacyAppKeyAlt() {
        return new LegacyKey<>("appkey", String.class, "");
    }
}
