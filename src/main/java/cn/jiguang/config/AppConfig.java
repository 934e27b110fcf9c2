/*
 * Holds one constant shared by the store code; the class can't be instantiated.
 */
package cn.jiguang.config;

public final class AppConfig {
    /** Key for the field-level encryption of the identity and appkey stores (see CryptoUtil). */
    public static final String KEY = "cn.jiguang.store.field.v1";

    private AppConfig() {}
}
