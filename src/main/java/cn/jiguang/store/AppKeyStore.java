/*
 * Stores the app key encrypted in one preferences entry and returns it decrypted; an empty string
 * means it is absent or could not be decrypted. When the entry is empty, reads fall back to two
 * legacy keys. Only the owner process may write, so only the owner copies a found legacy value
 * into the new entry and then clears the legacy keys. A write from any other process is logged
 * with a stack trace, reported and refused.
 */
package cn.jiguang.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.config.AppConfig;
import cn.jiguang.log.JLog;
import cn.jiguang.process.ProcessUtils;
import cn.jiguang.report.ViolationReporter;
import cn.jiguang.util.AppContextHolder;
import cn.jiguang.util.CryptoUtil;

/**
 * AppKey 持久化入口。AppKey 加密后存于
 * {@code Context.getSharedPreferences("cn.jiguang.cache.appkey_", 0)} 的 {@code appkey_n}。
 *
 * <p>仅 owner 进程允许写入。读不到时回落到旧存储；owner 进程会把旧值一次性迁移过来并清理旧存储。
 */
public final class AppKeyStore {

    private static final String SP_NAME = "cn.jiguang.cache.appkey_";
    private static final String KEY_APPKEY = "appkey_n";
    private static final String TAG = "AppKeyStore";

    /**
     * 只读访问：返回 appKey 字符串，不存在或解密失败返回空串（不返回 null）。
     */
    public static String getAppKey(Context context) {
        final Context appCtx = getAppContext(context);
        if (appCtx == null) return "";

        // An empty entry and a missing entry are treated alike: both skip decryption and go to the
        // legacy fallback, so a key set to empty also reads back through the legacy path.
        String data = getPrefs(appCtx).getString(KEY_APPKEY, "");
        if (!TextUtils.isEmpty(data)) {
            String dec = CryptoUtil.decrypt(data, AppConfig.KEY);
            // A stored value that fails to decrypt yields an empty string and does not trigger the
            // legacy fallback.
            return dec == null ? "" : dec;
        }

        // 盘上为空 → 走一次遗留兜底（一次性迁移）
        String fallback = readLegacyAppKey(appCtx);
        // Only a non-empty legacy value is migrated, and only in the owner process; other
        // processes read the legacy keys again on every call without writing.
        if (fallback != null && !fallback.isEmpty() && isOwnerProcess(appCtx)) {
            migrateLegacyAppKey(appCtx, fallback);
        }
        return fallback;
    }

    // region 权限与写入
    /**
     * 写入 appKey。仅 owner 进程允许；非 owner 进程违规上报（{@link ViolationReporter}）并拒绝写入。
     *
     * @return true 仅当写入实际成功
     */
    public static boolean setAppKey(Context context, String key) {
        final Context appCtx = getAppContext(context);
        if (!checkOwnerWrite(appCtx, "set")) return false;
        // An empty or null key is stored as an empty string, which later reads treat as absent.
        String cipher = TextUtils.isEmpty(key) ? "" : CryptoUtil.encrypt(key, AppConfig.KEY);
        SharedPreferences sp = getPrefs(appCtx);
        // commit() 同步写落盘；无任何跨进程同步
        return sp.edit().putString(KEY_APPKEY, cipher).commit();
    }
    /** 写入权限校验：仅 owner 进程允许。非 owner 进程违规：记堆栈 + 上报。 */
    private static boolean checkOwnerWrite(Context appCtx, String op) {
        if (appCtx == null) return false;
        if (isOwnerProcess(appCtx)) return true;
        String msg = "appkey write violation, op=" + op + ", cur process is not owner";
        // The Throwable is never thrown; it only captures the caller's stack for the log and the
        // report.
        Throwable site = new Throwable();
        JLog.critical(TAG, msg + "\n" + Log.getStackTraceString(site));
        ViolationReporter.report(appCtx, "appkey_" + op, site);
        return false;
    }
    private static boolean isOwnerProcess(Context context) {
        try {
            // Any exception while resolving the process counts as not being the owner, so the
            // write is refused.
            return ProcessUtils.isOwnerProcess(context);
        } catch (Throwable e) {
            return false;
        }
    }
    // endregion

    private static Context getAppContext(Context context) {
        if (context == null) return AppContextHolder.get();
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        return applicationContext == null ? context : applicationContext;
    }

    private static SharedPreferences getPrefs(Context appCtx) {
        return appCtx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String readLegacyAppKey(Context appCtx) {
        try {
            // 先读加密的旧 appkey，解密成功即用
            String data = LegacyPrefs.read(appCtx, LegacyKey.legacyAppKey());
            if (!TextUtils.isEmpty(data)) {
                String dec = CryptoUtil.decrypt(data, AppConfig.KEY);
                if (!TextUtils.isEmpty(dec)) return dec;
            }
            // 再试另一个旧 key，原值直接返回
            String fb = LegacyPrefs.read(appCtx, LegacyKey.legacyAppKeyAlt());
            // The alternate key's value is returned as stored, without decryption.
            return fb == null ? "" : fb;
        } catch (Throwable t) {
            JLog.error(TAG, "read legacy appkey failed: " + t.getMessage());
        }
        return "";
    }

    private static void migrateLegacyAppKey(Context appCtx, String key) {
        // Goes through setAppKey, so the owner check runs again. The legacy keys are cleared only
        // after the new entry commits, so a failed write leaves the legacy value in place for the
        // next read to try again.
        boolean ok = setAppKey(appCtx, key);
        JLog.info(TAG, "migrate legacy appkey, ok=" + ok);
        if (ok) clearLegacyAppKey(appCtx);
    }

    /** 迁移成功后一次性清理遗留 prefs */
    private static void clearLegacyAppKey(Context appCtx) {
        try {
            LegacyPrefs.clear(appCtx, LegacyKey.legacyAppKey().withDefault(null),
                    LegacyKey.legacyAppKeyAlt().withDefault(null));
            JLog.info(TAG, "legacy appkey sp cleared after migration");
        } catch (Throwable t) {
            JLog.warn(TAG, "clear legacy appkey sp failed, " + t.getMessage());
        }
    }
}
