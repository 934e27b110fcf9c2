package cn.jiguang.store;

/**
 * A key of the old SharedPreferences store: prefs file, key name, value type and the default read
 * when the key is absent.
 */
public final class LegacyKey<T> {

    /** The old prefs file that held the identity and the appkey. */
    private static final String LEGACY_FILE = "cn.jiguang.sdk.prefs";

    public final String file;
    public final String name;
    public final Class<T> type;
    public final T defaultValue;

    private LegacyKey(String file, String name, Class<T> type, T defaultValue) {
        this.file = file;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /** The same key with another default. */
    public LegacyKey<T> withDefault(T value) {
        return new LegacyKey<>(file, name, type, value);
    }

    public static LegacyKey<Long> legacyUid() {
        return new LegacyKey<>(LEGACY_FILE, "uid", Long.class, 0L);
    }

    public static LegacyKey<String> legacyRegisterId() {
        return new LegacyKey<>(LEGACY_FILE, "registration_id", String.class, "");
    }

    public static LegacyKey<String> legacyPassword() {
        return new LegacyKey<>(LEGACY_FILE, "password", String.class, "");
    }

    public static LegacyKey<String> legacyPasswordAlt() {
        return new LegacyKey<>(LEGACY_FILE, "password_alt", String.class, "");
    }

    public static LegacyKey<Long> legacyRefreshTime() {
        return new LegacyKey<>(LEGACY_FILE, "refresh_time", Long.class, 0L);
    }

    /** The appkey, encrypted with CryptoUtil. */
    public static LegacyKey<String> legacyAppKey() {
        return new LegacyKey<>(LEGACY_FILE, "appkey_enc", String.class, "");
    }

    /** The appkey, stored plain. */
    public static LegacyKey<String> legacyAppKeyAlt() {
        return new LegacyKey<>(LEGACY_FILE, "appkey", String.class, "");
    }
}
